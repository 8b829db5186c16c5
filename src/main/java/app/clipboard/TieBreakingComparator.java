/*
 * Wraps a base Comparator and, only when the base returns 0, settles the tie with a second key
 * picked by kind. Kinds 0 to 3 and the default break ties on a position (an IndexedValue index, a
 * candidate index or a suggestion order) in ascending order, so earlier items stay first. Kinds 4
 * to 10 break ties on a count or timestamp of a usage or stat record in descending order, so
 * larger counts and more recent updates come first. A nonzero base result is returned unchanged,
 * and if both keys tie the result is 0.
 */
package app.clipboard;

import app.autocorrect.CorrectionStat;
import app.autocorrect.ExclusionStat;
import app.autocorrect.ScoredSuggestion;
import app.autocorrect.TransitionStat;
import app.autocorrect.UsageStat;
import app.autocorrect.WordStat;
import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;
import app.emoji.usage.UsageEntry;

import java.util.Comparator;

public final class TieBreakingComparator implements Comparator {
    /**
     * Must match the element type, because each case casts its arguments; a mismatch throws
     * ClassCastException as soon as the base comparator ties.
     */
    public final int kind;

    public final Comparator base;

    public TieBreakingComparator(Comparator delegate, int i) {
        this.kind = i;
        this.base = delegate;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Comparable comparable;
        Comparable comparable2;
        switch (kind) {
            case 0: {
                // Equal base results fall back to original list position: indices 2 and 5 give
                // compareValues(2, 5) < 0, so index 2 comes first.
                int compare = base.compare(o1, o2);
                if (compare == 0) {
                    comparable2 = Integer.valueOf(((IndexedValue) o1).getIndex());
                    comparable = Integer.valueOf(((IndexedValue) o2).getIndex());
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare;
            }
            // Kinds 1 and 2 behave exactly like kind 0.
            case 1: {
                int compare2 = base.compare(o1, o2);
                if (compare2 == 0) {
                    comparable2 = Integer.valueOf(((IndexedValue) o1).getIndex());
                    comparable = Integer.valueOf(((IndexedValue) o2).getIndex());
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare2;
            }
            case 2: {
                int compare3 = base.compare(o1, o2);
                if (compare3 == 0) {
                    comparable2 = Integer.valueOf(((IndexedValue) o1).getIndex());
                    comparable = Integer.valueOf(((IndexedValue) o2).getIndex());
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare3;
            }
            case 3: {
                // Ties fall back to the index stored in ScoredAutoCorrectCandidate, with the lower
                // index first.
                int compare4 = base.compare(o1, o2);
                if (compare4 == 0) {
                    comparable2 = Integer.valueOf(((ScoredAutoCorrectCandidate) o1).index);
                    comparable = Integer.valueOf(((ScoredAutoCorrectCandidate) o2).index);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare4;
            }
            case 4: {
                int compare5 = base.compare(o1, o2);
                if (compare5 == 0) {
                    // The arguments are swapped here: a count of 3 for o1 and 7 for o2 gives
                    // compareValues(7, 3) > 0, so the entry used 7 times sorts first.
                    comparable2 = Integer.valueOf(((UsageEntry) o2).count);
                    comparable = Integer.valueOf(((UsageEntry) o1).count);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare5;
            }
            case 5: {
                int compare6 = base.compare(o1, o2);
                if (compare6 == 0) {
                    // The order is swapped again, so the entry with the larger lastUsedAtMs, the
                    // more recent one, sorts first.
                    comparable2 = Long.valueOf(((UsageEntry) o2).lastUsedAtMs);
                    comparable = Long.valueOf(((UsageEntry) o1).lastUsedAtMs);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare6;
            }
            case 6: {
                int compare7 = base.compare(o1, o2);
                if (compare7 == 0) {
                    // Kinds 6 through 10 each put the record with the later timestamp first. They
                    // read updatedAtMs, or lastUsedAtMs for UsageStat.
                    comparable2 = Long.valueOf(((ExclusionStat) o2).updatedAtMs);
                    comparable = Long.valueOf(((ExclusionStat) o1).updatedAtMs);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare7;
            }
            case 7: {
                int compare8 = base.compare(o1, o2);
                if (compare8 == 0) {
                    comparable2 = Long.valueOf(((CorrectionStat) o2).updatedAtMs);
                    comparable = Long.valueOf(((CorrectionStat) o1).updatedAtMs);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare8;
            }
            case 8: {
                int compare9 = base.compare(o1, o2);
                if (compare9 == 0) {
                    comparable2 = Long.valueOf(((UsageStat) o2).lastUsedAtMs);
                    comparable = Long.valueOf(((UsageStat) o1).lastUsedAtMs);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare9;
            }
            case 9: {
                int compare10 = base.compare(o1, o2);
                if (compare10 == 0) {
                    comparable2 = Long.valueOf(((TransitionStat) o2).updatedAtMs);
                    comparable = Long.valueOf(((TransitionStat) o1).updatedAtMs);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare10;
            }
            case 10: {
                int compare11 = base.compare(o1, o2);
                if (compare11 == 0) {
                    comparable2 = Long.valueOf(((WordStat) o2).updatedAtMs);
                    comparable = Long.valueOf(((WordStat) o1).updatedAtMs);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare11;
            }
            default: {
                int compare12 = base.compare(o1, o2);
                if (compare12 == 0) {
                    // The default kind sorts ties by the wrapped suggestion's order, in ascending
                    // order.
                    comparable2 = Integer.valueOf(((ScoredSuggestion) o1).suggestion.order);
                    comparable = Integer.valueOf(((ScoredSuggestion) o2).suggestion.order);
                    return ComparisonsKt.compareValues(comparable2, comparable);
                }
                return compare12;
            }
        }
    }
}
