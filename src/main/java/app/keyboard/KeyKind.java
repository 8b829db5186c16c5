/*
 * Kinds of key: ordinary character keys and each special function key.
 */
package app.keyboard;

public enum KeyKind {
    CHAR,
    SPACE,
    BACKSPACE,
    SHIFT,
    ENTER,
    LANG,
    EMOJI,
    CLIPBOARD,
    SETTINGS
}
