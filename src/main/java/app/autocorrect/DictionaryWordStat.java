/*
 * Immutable record linking a non-null lookup key to a word and its creation time. WordPredicate
 * built with kind 0 casts its argument to this type and accepts it when key starts with the
 * predicate's prefix but does not equal it.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class DictionaryWordStat {
	public final long createdAtMs;
	public final String key;
	public final String word;

	public DictionaryWordStat(String key, String str, long j) {
		// Only key is checked, so word may be null; equals compares word with a null-tolerant
		// check.
		Intrinsics.checkNotNullParameter(key, "key");
		this.key = key;
		this.word = str;
		this.createdAtMs = j;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DictionaryWordStat)) {
			return false;
		}
		DictionaryWordStat dictionaryWordStat = (DictionaryWordStat) obj;
		if (!Intrinsics.areEqual(this.key, dictionaryWordStat.key)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.word, dictionaryWordStat.word)) {
			return false;
		}
		return this.createdAtMs == dictionaryWordStat.createdAtMs;
	}

	@Override
	public final int hashCode() {
		return Long.hashCode(this.createdAtMs) + HashCodes.combine(this.word, this.key.hashCode() * 31, 31);
	}

	@Override
	public final String toString() {
		return "DictionaryWordStat(key=" + this.key + ", word=" + this.word + ", createdAtMs=" + this.createdAtMs + ")";
	}
}
