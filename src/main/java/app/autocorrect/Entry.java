/*
 * Immutable value pairing an original word with its corrected form, plus a count, an active flag
 * and an update time in milliseconds. Equality and hashing cover all five fields, so two entries
 * that differ only in count or timestamp are distinct, and an ImportEntry with the same values
 * never equals an Entry.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class Entry {
    public final String originalWord;
    public final String correctedWord;
    public final int count;
    public final boolean active;
    public final long updatedAtMs;

    public Entry(String originalWord, String correctedWord, int count, boolean active, long updatedAtMs) {
        this.originalWord = originalWord;
        this.correctedWord = correctedWord;
        this.count = count;
        this.active = active;
        this.updatedAtMs = updatedAtMs;
    }

    public final boolean isActive() {
        return active;
    }

    public final String getCorrectedWord() {
        return correctedWord;
    }

    public final int getCount() {
        return count;
    }

    public final String getOriginalWord() {
        return originalWord;
    }

    public final long getUpdatedAtMs() {
        return updatedAtMs;
    }

    @Override
    public final String toString() {
        return "Entry(originalWord=" + originalWord + ", correctedWord=" + correctedWord
                + ", count=" + count + ", active=" + active
                + ", updatedAtMs=" + updatedAtMs + ")";
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31, the same fields equals
        // compares. Boolean.hashCode gives 1231 for true and 1237 for false, and Long.hashCode
        // mixes both halves of the timestamp.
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
        if (!(other instanceof Entry)) {
            return false;
        }
        Entry entry = (Entry) other;
        // The word fields use null-safe equality, while the primitive fields below are compared
        // directly.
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
