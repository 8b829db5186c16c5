/*
 * Import-side value pairing a word with a creation timestamp. It has no getters, so callers read
 * the public final fields directly, and two instances are equal only when both word and
 * createdAtMs match.
 */
package app.autocorrect;

import kotlin.jvm.internal.Intrinsics;

public final class DictionaryImportEntry {
	public final long createdAtMs;
	public final String word;

	public DictionaryImportEntry(String str, long j) {
		this.word = str;
		this.createdAtMs = j;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DictionaryImportEntry)) {
			return false;
		}
		DictionaryImportEntry dictionaryImportEntry = (DictionaryImportEntry) obj;
		if (!Intrinsics.areEqual(this.word, dictionaryImportEntry.word)) {
			return false;
		}
		return this.createdAtMs == dictionaryImportEntry.createdAtMs;
	}

	@Override
	public final int hashCode() {
		// Uses the same formula as DictionaryEntry, so entries with the same word and timestamp
		// hash alike across both types.
		int i = this.word.hashCode() * 31;
		return Long.hashCode(this.createdAtMs) + i;
	}

	@Override
	public final String toString() {
		return "DictionaryImportEntry(word=" + this.word + ", createdAtMs=" + this.createdAtMs + ")";
	}
}
