/*
 * Import-side record with the same four fields as LearnedTransitionEntry but no getters. equals
 * calls equals on previousWords and nextWord directly and compares count and updatedAtMs by value.
 */
package app.autocorrect;

import app.util.HashCodes;
import java.util.List;

/**
 * Import-side twin of LearnedTransitionEntry.
 */
public final class LearnedTransitionImportEntry {
	public final int count;
	public final String nextWord;
	public final List previousWords;
	public final long updatedAtMs;

	/**
	 * Arguments are stored as given, with no null checks, copying or range checks on count and
	 * updatedAtMs.
	 */
	public LearnedTransitionImportEntry(List previousWords, String nextWord, int i, long j) {
		this.previousWords = previousWords;
		this.nextWord = nextWord;
		this.count = i;
		this.updatedAtMs = j;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LearnedTransitionImportEntry)) {
			return false;
		}
		LearnedTransitionImportEntry learnedTransitionImportEntry = (LearnedTransitionImportEntry) obj;
		if (!this.previousWords.equals(learnedTransitionImportEntry.previousWords)) {
			return false;
		}
		if (!this.nextWord.equals(learnedTransitionImportEntry.nextWord)) {
			return false;
		}
		if (this.count != learnedTransitionImportEntry.count) {
			return false;
		}
		return this.updatedAtMs == learnedTransitionImportEntry.updatedAtMs;
	}

	@Override
	public final int hashCode() {
		// Folds previousWords, nextWord and count through HashCodes with multiplier 31, then adds
		// Long.hashCode of updatedAtMs, so it covers the same fields that equals compares.
		return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.nextWord, this.previousWords.hashCode() * 31, 31), 31);
	}

	@Override
	public final String toString() {
		return "LearnedTransitionImportEntry(previousWords=" + this.previousWords + ", nextWord=" + this.nextWord + ", count=" + this.count + ", updatedAtMs=" + this.updatedAtMs + ")";
	}
}
