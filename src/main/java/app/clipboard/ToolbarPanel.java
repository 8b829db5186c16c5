/*
 * Choices of toolbar panel, with NONE alongside the emoji, clipboard and settings panels.
 */
package app.clipboard;

public enum ToolbarPanel {
    NONE,
    EMOJI,
    CLIPBOARD,
    SETTINGS
}
