/*
 * Immutable value with the same five fields as Entry (original and corrected word, count, active
 * flag, update time), kept as its own type, so equals never matches an Entry even when the values
 * are identical. Hashing and equality cover every field in declaration order.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class ImportEntry {
    public final String originalWord;
    public final String correctedWord;
    public final int count;
    public final boolean active;
    public final long updatedAtMs;

    public ImportEntry(String originalWord, String correctedWord, int count, boolean active, long updatedAtMs) {
        this.originalWord = originalWord;
        this.correctedWord = correctedWord;
        this.count = count;
        this.active = active;
        this.updatedAtMs = updatedAtMs;
    }

    @Override
    public final String toString() {
        return "ImportEntry(originalWord=" + originalWord + ", correctedWord=" + correctedWord
                + ", count=" + count + ", active=" + active
                + ", updatedAtMs=" + updatedAtMs + ")";
    }

    @Override
    public final int hashCode() {
        // This is the same fold as Entry's hashCode, so an ImportEntry and an Entry with equal
        // fields share a hash code while still being unequal.
        int result = originalWord.hashCode() * 31;
        result = HashCodes.combine(correctedWord, result, 31);
        result = HashCodes.combineInt(count, result, 31);
        result = (Boolean.hashCode(active) + result) * 31;
        return Long.hashCode(updatedAtMs) + result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The type test rejects null and every other class before any field is read.
        if (!(other instanceof ImportEntry)) {
            return false;
        }
        ImportEntry entry = (ImportEntry) other;
        if (!Intrinsics.areEqual(originalWord, entry.originalWord)) {
            return false;
        }
        if (!Intrinsics.areEqual(correctedWord, entry.correctedWord)) {
            return false;
        }
        if (count != entry.count) {
            return false;
        }
        if (active != entry.active) {
            return false;
        }
        return updatedAtMs == entry.updatedAtMs;
    }
}
