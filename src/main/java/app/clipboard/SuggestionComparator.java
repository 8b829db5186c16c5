/*
 * Ranks IndexedValue-wrapped Suggestion objects by one of two service scores, chosen by kind, and
 * each score is evaluated against one fixed argument.
 */
package app.clipboard;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.autocorrect.Suggestion;
import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/** Orders indexed suggestions by a score from the service, highest first. */
public final class SuggestionComparator implements Comparator {
    /**
     * 0 selects grammar scoring with a RussianGrammarContext argument, and any other value selects
     * context scoring with a String argument.
     */
    public final int kind;

    public final SwipeImeService service;
    /**
     * Its runtime type must match kind, or the cast in compare throws ClassCastException.
     */
    public final Object argument;

    public SuggestionComparator(SwipeImeService swipeImeService, Object obj, int i) {
        this.kind = i;
        this.service = swipeImeService;
        this.argument = obj;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Comparable p;
        Comparable n;
        switch (kind) {
            case 0: {
                // grammarScore sees only the suggestion's word, while contextScore receives the
                // whole Suggestion.
                n = service.grammarScore(((Suggestion) ((IndexedValue) o2).getValue()).word, (RussianGrammarContext) argument);
                p = service.grammarScore(((Suggestion) ((IndexedValue) o1).getValue()).word, (RussianGrammarContext) argument);
                return ComparisonsKt.compareValues(n, p);
            }
            default: {
                n = service.contextScore((String) argument, (Suggestion) ((IndexedValue) o2).getValue());
                p = service.contextScore((String) argument, (Suggestion) ((IndexedValue) o1).getValue());
                return ComparisonsKt.compareValues(n, p);
            }
        }
    }
}
