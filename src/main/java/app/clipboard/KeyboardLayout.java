package app.clipboard;

/**
 * Keyboard layout pages.
 */
public enum KeyboardLayout {
    ALPHA,
    SYM_1,
    SYM_2,
    NUMPAD
}
