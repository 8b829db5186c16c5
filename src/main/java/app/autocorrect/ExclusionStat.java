/*
 * Immutable record of a key, an original and a corrected word, a count and an update time, with
 * value equality and hashing over all five fields. equals and hashCode walk the fields in the same
 * order, so equal stats always get equal hash codes.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class ExclusionStat {
    public final String key;
    public final String originalWord;
    public final String correctedWord;
    public final int count;
    public final long updatedAtMs;

    /**
     * The arguments come in a different order from the fields: count and updatedAtMs first, then
     * the three strings. Callers must not pass them in field order.
     */
    public ExclusionStat(int count, long updatedAtMs, String key, String originalWord, String correctedWord) {
        this.key = key;
        this.originalWord = originalWord;
        this.correctedWord = correctedWord;
        this.count = count;
        this.updatedAtMs = updatedAtMs;
    }

    @Override
    public final String toString() {
        return "ExclusionStat(key=" + key + ", originalWord=" + originalWord
                + ", correctedWord=" + correctedWord + ", count=" + count
                + ", updatedAtMs=" + updatedAtMs + ")";
    }

    @Override
    public final int hashCode() {
        // There is no active flag here, and the timestamp is added last without a further
        // multiply, as in the other value classes.
        int result = key.hashCode() * 31;
        result = HashCodes.combine(originalWord, result, 31);
        result = HashCodes.combine(correctedWord, result, 31);
        result = HashCodes.combineInt(count, result, 31);
        return Long.hashCode(updatedAtMs) + result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExclusionStat)) {
            return false;
        }
        ExclusionStat stat = (ExclusionStat) other;
        if (!Intrinsics.areEqual(key, stat.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(originalWord, stat.originalWord)) {
            return false;
        }
        if (!Intrinsics.areEqual(correctedWord, stat.correctedWord)) {
            return false;
        }
        if (count != stat.count) {
            return false;
        }
        return updatedAtMs == stat.updatedAtMs;
    }
}
