package app.autocorrect;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Predicate over stat records; which record type the argument is cast to depends on the id passed
 * at construction, so callers must pair the id with the matching collection.
 */
public final class WordPredicate implements Function1 {
	public final int $r8$classId;
	public final String prefix;

	public WordPredicate(String str, int i) {
		this.$r8$classId = i;
		this.prefix = str;
	}

	// Accepts entries whose key starts with the prefix but is not the prefix itself.
	@Override
	public final Object invoke(Object obj) {
		switch (this.$r8$classId) {
			case 0:
				DictionaryWordStat it = (DictionaryWordStat) obj;
				Intrinsics.checkNotNullParameter(it, "it");
				// Equality is checked first so an exact match is rejected even though it also
				// starts with the prefix.
				if (!Intrinsics.areEqual(it.key, this.prefix) && StringsKt.startsWith(it.key, this.prefix, false)) {
					return true;
				}
				return false;
			// Any id other than 0 casts to WordStat; a wrong pairing throws ClassCastException.
			default:
				WordStat it2 = (WordStat) obj;
				Intrinsics.checkNotNullParameter(it2, "it");
				if (!Intrinsics.areEqual(it2.key, this.prefix) && StringsKt.startsWith(it2.key, this.prefix, false)) {
					return true;
				}
				return false;
		}
	}
}
