/*
 * Immutable value holding a result string and an integer replaceBeforeCursor count, with equality
 * and hashing over both fields.
 */
package app.clipboard;

import kotlin.jvm.internal.Intrinsics;

public final class CalculatorSuggestion {
    public final String result;
    public final int replaceBeforeCursor;

    public CalculatorSuggestion(String result, int replaceBeforeCursor) {
        this.result = result;
        this.replaceBeforeCursor = replaceBeforeCursor;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalculatorSuggestion)) return false;
        CalculatorSuggestion other = (CalculatorSuggestion) o;
        if (!Intrinsics.areEqual(result, other.result)) return false;
        // The count is compared by value, so two suggestions with the same text but different
        // counts are not equal.
        if (this.replaceBeforeCursor != other.replaceBeforeCursor) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.result.hashCode() * 31;
        // Integer.hashCode returns the int itself, so a text hash h with a count of 3 gives 31h +
        // 3.
        return Integer.hashCode(this.replaceBeforeCursor) + result;
    }

    @Override
    public final String toString() {
        return "CalculatorSuggestion(result=" + this.result + ", replaceBeforeCursor=" + this.replaceBeforeCursor + ")";
    }
}
