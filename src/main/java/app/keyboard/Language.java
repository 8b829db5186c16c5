/*
 * The two layout languages; each Layout carries one.
 */
package app.keyboard;

public enum Language {
    RU,
    EN
}
