/*
 * Import-side form of the LearnedWordEntry shape: word, count and update time. Equality covers all
 * three fields, and there are no getters.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class LearnedWordImportEntry {
	public final int count;
	public final String word;
	public final long updatedAtMs;

	/**
	 * Takes updatedAtMs first, then word, then count, the same order as LearnedWordEntry's
	 * constructor.
	 */
	public LearnedWordImportEntry(long j, String str, int i) {
		this.word = str;
		this.count = i;
		this.updatedAtMs = j;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LearnedWordImportEntry)) {
			return false;
		}
		LearnedWordImportEntry learnedWordImportEntry = (LearnedWordImportEntry) obj;
		if (!Intrinsics.areEqual(this.word, learnedWordImportEntry.word)) {
			return false;
		}
		if (this.count != learnedWordImportEntry.count) {
			return false;
		}
		return this.updatedAtMs == learnedWordImportEntry.updatedAtMs;
	}

	@Override
	public final int hashCode() {
		int i = this.word.hashCode() * 31;
		// Long.hashCode(updatedAtMs) XORs the high and low 32 bits. For updatedAtMs 0 it adds
		// nothing to the combined word-and-count hash.
		return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.count, i, 31);
	}

	@Override
	public final String toString() {
		return "LearnedWordImportEntry(word=" + this.word + ", count=" + this.count + ", updatedAtMs=" + this.updatedAtMs + ")";
	}
}
