/*
 * Immutable record of a learned transition: the preceding words, the word that followed them, a
 * count and the last update time. Equality compares all four fields, and previousWords is compared
 * by the list's own equals, so two entries match only if their preceding words are equal element
 * by element in the same order.
 */
package app.autocorrect;

import app.util.HashCodes;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class LearnedTransitionEntry {
	public final int count;
	public final String nextWord;
	public final List previousWords;
	public final long updatedAtMs;

	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show through
	 * getPreviousWords, equals and hashCode.
	 */
	public LearnedTransitionEntry(List previousWords, String nextWord, int i, long j) {
		this.previousWords = previousWords;
		this.nextWord = nextWord;
		this.count = i;
		this.updatedAtMs = j;
	}
	
	public final int getCount() {
		return this.count;
	}

	public final String getNextWord() {
		return this.nextWord;
	}

	public final List getPreviousWords() {
		return this.previousWords;
	}

	public final long getUpdatedAtMs() {
		return this.updatedAtMs;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LearnedTransitionEntry)) {
			return false;
		}
		LearnedTransitionEntry learnedTransitionEntry = (LearnedTransitionEntry) obj;
		if (!Intrinsics.areEqual(this.previousWords, learnedTransitionEntry.previousWords)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.nextWord, learnedTransitionEntry.nextWord)) {
			return false;
		}
		if (this.count != learnedTransitionEntry.count) {
			return false;
		}
		return this.updatedAtMs == learnedTransitionEntry.updatedAtMs;
	}

	@Override
	public final int hashCode() {
		return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.nextWord, this.previousWords.hashCode() * 31, 31), 31);
	}

	@Override
	public final String toString() {
		return "LearnedTransitionEntry(previousWords=" + this.previousWords + ", nextWord=" + this.nextWord + ", count=" + this.count + ", updatedAtMs=" + this.updatedAtMs + ")";
	}
}
