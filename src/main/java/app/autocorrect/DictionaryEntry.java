/*
 * Immutable value pairing a word with its creation time in milliseconds. Equality and hashing
 * cover both fields, so the same word with two different timestamps gives two distinct entries.
 */
package app.autocorrect;

import kotlin.jvm.internal.Intrinsics;

public final class DictionaryEntry {
	public final long createdAtMs;
	public final String word;

	public DictionaryEntry(String str, long j) {
		this.word = str;
		this.createdAtMs = j;
	}
	
	public final long getCreatedAtMs() {
		return this.createdAtMs;
	}

	public final String getWord() {
		return this.word;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DictionaryEntry)) {
			return false;
		}
		DictionaryEntry dictionaryEntry = (DictionaryEntry) obj;
		if (!Intrinsics.areEqual(this.word, dictionaryEntry.word)) {
			return false;
		}
		return this.createdAtMs == dictionaryEntry.createdAtMs;
	}

	@Override
	public final int hashCode() {
		// The word's hash is multiplied by 31, then Long.hashCode of the timestamp is added. For
		// example, word "a" (hash 97) at createdAtMs 5 gives 3007 + 5 = 3012.
		return Long.hashCode(this.createdAtMs) + (this.word.hashCode() * 31);
	}

	@Override
	public final String toString() {
		return "DictionaryEntry(word=" + this.word + ", createdAtMs=" + this.createdAtMs + ")";
	}
}
