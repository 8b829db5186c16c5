/*
 * Transition statistic under a non-null key. It holds one or two preceding tokens, the following
 * token, an optional nextWord, a count and a last-update time. key, previous, previous2 and next
 * are fixed at construction, while nextWord, count and updatedAtMs are public mutable fields that
 * callers update in place. Every field takes part in equals and hashCode.
 */
package app.autocorrect;

import app.util.HashCodes;
import kotlin.jvm.internal.Intrinsics;

public final class TransitionStat {
	public final String key;
	public final String next;
	public int count;
	public String nextWord;
	public final String previous;
	public final String previous2;
	public long updatedAtMs;

	/**
	 * Only key, previous and next are null-checked; previous2 and nextWord may be null.
	 */
	public TransitionStat(String key, String previous, String previous2, String next, String nextWord, int count, long updatedAtMs) {
		Intrinsics.checkNotNullParameter(key, "key");
		Intrinsics.checkNotNullParameter(previous, "previous");
		Intrinsics.checkNotNullParameter(next, "next");
		this.key = key;
		this.previous = previous;
		this.previous2 = previous2;
		this.next = next;
		this.nextWord = nextWord;
		this.count = count;
		this.updatedAtMs = updatedAtMs;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TransitionStat)) {
			return false;
		}
		TransitionStat transitionStat = (TransitionStat) obj;
		if (!Intrinsics.areEqual(this.key, transitionStat.key)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.previous, transitionStat.previous)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.previous2, transitionStat.previous2)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.next, transitionStat.next)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.nextWord, transitionStat.nextWord)) {
			return false;
		}
		if (this.count != transitionStat.count) {
			return false;
		}
		return this.updatedAtMs == transitionStat.updatedAtMs;
	}

	@Override
	public final int hashCode() {
		// previous2 is read into a local and hashed as 0 when null. Because count, nextWord and
		// updatedAtMs feed this hash, changing them while the object is a hash-set member or map
		// key leaves it filed under its old hash.
		String str = this.previous2;
		return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.nextWord, HashCodes.combine(this.next, ((HashCodes
				.combine(this.previous, this.key.hashCode() * 31, 31) + (str == null ? 0 : str.hashCode())) * 31), 31), 31), 31);
	}

	@Override
	public final String toString() {
		String str = this.nextWord;
		int i = this.count;
		long j = this.updatedAtMs;
		StringBuilder sb = new StringBuilder("TransitionStat(key=");
		sb.append(this.key);
		sb.append(", previous=");
		sb.append(this.previous);
		sb.append(", previous2=");
		sb.append(this.previous2);
		sb.append(", next=");
		sb.append(this.next);
		sb.append(", nextWord=");
		sb.append(str);
		sb.append(", count=");
		sb.append(i);
		sb.append(", updatedAtMs=");
		sb.append(j);
		sb.append(")");
		return sb.toString();
	}
}
