/*
 * The leading icons a suggestion chip can show; SuggestionBar draws CALCULATOR with
 * CalculatorIconDrawable.
 */
package app.ime.ui;

public enum SuggestionIcon {
    CALCULATOR
}
