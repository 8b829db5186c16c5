/*
 * Statistic for a non-null key: the word recorded for it, a count and the last update time, with
 * word, count and updatedAtMs mutable in place. WordPredicate built with any kind other than 0
 * casts its argument to this type and keeps records whose key starts with its prefix without
 * equalling it.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class WordStat {
	public int count;
	public final String key;
	public String word;
	public long updatedAtMs;

	/**
	 * Parameters are ordered count, updatedAtMs, key, word, and only key is null-checked.
	 */
	public WordStat(int i, long j, String key, String str) {
		Intrinsics.checkNotNullParameter(key, "key");
		this.key = key;
		this.word = str;
		this.count = i;
		this.updatedAtMs = j;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WordStat)) {
			return false;
		}
		WordStat wordStat = (WordStat) obj;
		if (!Intrinsics.areEqual(this.key, wordStat.key)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.word, wordStat.word)) {
			return false;
		}
		if (this.count != wordStat.count) {
			return false;
		}
		return this.updatedAtMs == wordStat.updatedAtMs;
	}

	@Override
	public final int hashCode() {
		// All four fields feed the hash, so an instance hashes differently after its mutable
		// fields change.
		return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.word, this.key.hashCode() * 31, 31), 31);
	}

	@Override
	public final String toString() {
		String str = this.word;
		int i = this.count;
		long j = this.updatedAtMs;
		StringBuilder sb = new StringBuilder("WordStat(key=");
		sb.append(this.key);
		sb.append(", word=");
		sb.append(str);
		sb.append(", count=");
		sb.append(i);
		sb.append(", updatedAtMs=");
		sb.append(j);
		sb.append(")");
		return sb.toString();
	}
}
