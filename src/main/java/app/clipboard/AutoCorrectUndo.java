/*
 * Immutable pair of the word as typed and the word an autocorrection put in its place, compared
 * and hashed by both strings together.
 */
package app.clipboard;

import kotlin.jvm.internal.Intrinsics;

public final class AutoCorrectUndo {
    public final String originalWord;
    public final String correctedWord;

    public AutoCorrectUndo(String originalWord, String correctedWord) {
        this.originalWord = originalWord;
        this.correctedWord = correctedWord;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AutoCorrectUndo)) return false;
        AutoCorrectUndo other = (AutoCorrectUndo) o;
        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to String.equals.
        if (!Intrinsics.areEqual(originalWord, other.originalWord)) return false;
        if (!Intrinsics.areEqual(correctedWord, other.correctedWord)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the original word's hash plus the corrected word's hash, so
        // swapping the two words usually changes it.
        int originalWord = this.originalWord.hashCode() * 31;
        return this.correctedWord.hashCode() + originalWord;
    }

    @Override
    public final String toString() {
        return "AutoCorrectUndo(originalWord=" + this.originalWord + ", correctedWord=" + this.correctedWord + ")";
    }
}
