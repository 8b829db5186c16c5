/*
 * Immutable record of a learned word with its use count and last update time. All three fields
 * take part in equals and hashCode.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class LearnedWordEntry {
	public final int count;
	public final String word;
	public final long updatedAtMs;

	/**
	 * Parameters are ordered updatedAtMs, word, count, which differs from the field order, so
	 * callers must follow this order.
	 */
	public LearnedWordEntry(long j, String str, int i) {
		this.word = str;
		this.count = i;
		this.updatedAtMs = j;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LearnedWordEntry)) {
			return false;
		}
		LearnedWordEntry learnedWordEntry = (LearnedWordEntry) obj;
		if (!Intrinsics.areEqual(this.word, learnedWordEntry.word)) {
			return false;
		}
		if (this.count != learnedWordEntry.count) {
			return false;
		}
		return this.updatedAtMs == learnedWordEntry.updatedAtMs;
	}

	@Override
	public final int hashCode() {
		// The word hash times 31 is folded with count through HashCodes, then Long.hashCode of
		// updatedAtMs is added.
		return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.count, this.word.hashCode() * 31, 31);
	}

	@Override
	public final String toString() {
		return "LearnedWordEntry(word=" + this.word + ", count=" + this.count + ", updatedAtMs=" + this.updatedAtMs + ")";
	}
}
