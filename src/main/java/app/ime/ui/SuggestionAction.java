/*
 * The kinds of action a suggestion carries; SuggestionItem defaults to ACCEPT.
 */
package app.ime.ui;

public enum SuggestionAction {
    ACCEPT,
    ADD_TO_DICTIONARY,
    CALCULATOR_RESULT
}
