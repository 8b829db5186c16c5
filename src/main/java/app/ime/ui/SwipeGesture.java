/*
 * Kinds of key gesture: tap, four swipe directions and cursor moves.
 */
package app.ime.ui;

public enum SwipeGesture {
    TAP,
    SWIPE_UP,
    SWIPE_DOWN,
    SWIPE_LEFT,
    SWIPE_RIGHT,
    CURSOR_LEFT,
    CURSOR_RIGHT
}
