package app.autocorrect;

import java.util.ArrayList;
import java.util.Locale;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * One step of a sequence pipeline, chosen by kind: 11 and 14 trim a line, 12 and 15 keep lines
 * that are neither empty nor "#" comments, 13 turns a "word<TAB>next1 next2 ..." line into a pair
 * of the normalized word and its next words (null when it has none), 2 picks out those nulls, 6
 * turns a TransitionStat into a LearnedTransitionEntry, and 7 accepts every word.
 */
public final class SequenceOperation implements Function1 {
    public final int kind;

    public SequenceOperation(int kind) {
        this.kind = kind;
    }

    /** Kind 13 is made with the engine whose lists it parses; the parsing needs none of its state. */
    public SequenceOperation(int kind, SuggestionEngine engine) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        switch (this.kind) {
            case 2:
                // A filter predicate: true for a kind 13 line that had no next words.
                return o == null;
            case 6: {
                TransitionStat stat = (TransitionStat) o;
                // Earlier word first, as importData reads previousWords back.
                return new LearnedTransitionEntry(stat.previous2 == null ? CollectionsKt.listOf(stat.previous)
                        : CollectionsKt.listOf(stat.previous2, stat.previous), stat.nextWord, stat.count, stat.updatedAtMs);
            }
            case 7:
                return true;
            case 11:
            case 14:
                return StringsKt.trim((CharSequence) o).toString();
            case 12:
            case 15: {
                String line = (String) o;
                // Expects lines already trimmed by kind 11 or 14. Otherwise an indented "#"
                // comment passes this test.
                return line.length() > 0 && line.charAt(0) != '#';
            }
            default: {
                // Kind 13. Any run of spaces or tabs separates the words; the first one is the previous word.
                String[] parts = ((String) o).split("\\s+");
                // Untrimmed leading whitespace would give an empty first part, and the real first
                // word would then land among the next words.
                ArrayList<String> next = new ArrayList<>(parts.length);
                for (int i = 1; i < parts.length; i++) {
                    next.add(parts[i]);
                }
                // The previous word is normalized with ROOT, not the list's locale. Next words are
                // kept as written.
                return next.isEmpty() ? null : new Pair(SuggestionEngine.normalize(parts[0], Locale.ROOT), next);
            }
        }
    }
}
