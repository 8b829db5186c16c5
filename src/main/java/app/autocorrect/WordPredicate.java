package app.autocorrect;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Predicate over stat records; which record type the argument is cast to depends on the kind passed
 * at construction, so callers must pair the kind with the matching collection.
 */
public final class WordPredicate implements Function1 {
	public final int kind;
	public final String prefix;

	public WordPredicate(String prefix, int kind) {
		this.kind = kind;
		this.prefix = prefix;
	}

	// Accepts entries whose key starts with the prefix but is not the prefix itself.
	@Override
	public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0:
				DictionaryWordStat dictionaryStat = (DictionaryWordStat) obj;
				Intrinsics.checkNotNullParameter(dictionaryStat, "it");
				// Equality is checked first so an exact match is rejected even though it also
				// starts with the prefix.
				if (!Intrinsics.areEqual(dictionaryStat.key, this.prefix) && StringsKt.startsWith(dictionaryStat.key, this.prefix, false)) {
					return true;
				}
				return false;
			// Any kind other than 0 casts to WordStat; a wrong pairing throws ClassCastException.
			default:
				WordStat wordStat = (WordStat) obj;
				Intrinsics.checkNotNullParameter(wordStat, "it");
				if (!Intrinsics.areEqual(wordStat.key, this.prefix) && StringsKt.startsWith(wordStat.key, this.prefix, false)) {
					return true;
				}
				return false;
		}
	}
}
