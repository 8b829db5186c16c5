/*
 * Immutable record that ties an autocorrect Suggestion to an integer score and an index. When the
 * base comparator of TieBreakingComparator kind 3 returns a tie, that comparator falls back to
 * this index.
 */
package app.clipboard;

import app.autocorrect.Suggestion;
import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class ScoredAutoCorrectCandidate {
    public final Suggestion candidate;
    public final int score;
    /**
     * Tie-break key: the lower index sorts first when the base comparator returns zero.
     */
    public final int index;

    public ScoredAutoCorrectCandidate(Suggestion candidate, int score, int index) {
        this.candidate = candidate;
        this.score = score;
        this.index = index;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScoredAutoCorrectCandidate)) {
            return false;
        }
        ScoredAutoCorrectCandidate other = (ScoredAutoCorrectCandidate) o;
        // All three fields must match. The candidate is checked with Suggestion.equals through
        // Intrinsics.areEqual, which tolerates null.
        if (!Intrinsics.areEqual(this.candidate, other.candidate)) {
            return false;
        }
        if (this.score != other.score) {
            return false;
        }
        return this.index == other.index;
    }

    @Override
    public final int hashCode() {
        int candidate = this.candidate.hashCode() * 31;
        int i = this.index;
        // Folds the score in through HashCodes before adding the index, so all three fields from
        // equals take part.
        return Integer.hashCode(i) + HashCodes.combineInt(this.score, candidate, 31);
    }

    @Override
    public final String toString() {
        return "ScoredAutoCorrectCandidate(candidate=" + this.candidate + ", score=" + this.score + ", index=" + this.index + ")";
    }
}
