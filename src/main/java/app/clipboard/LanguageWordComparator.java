/*
 * Orders IndexedValue-wrapped Suggestion objects by the score SwipeImeService.languageScore gives
 * each one for a single fixed word and language, with the highest score first.
 */
package app.clipboard;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.autocorrect.Suggestion;
import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt;
import app.keyboard.Language;

import java.util.Comparator;

public final class LanguageWordComparator implements Comparator {
    public final SwipeImeService service;
    public final String word;
    public final Language language;

    public LanguageWordComparator(SwipeImeService swipeImeService, String str, Language language) {
        this.service = swipeImeService;
        this.word = str;
        this.language = language;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // o2 is scored first and passed as the first argument, which reverses the natural order:
        // if o1 scores 5 and o2 scores 2, compareValues(2, 5) < 0, so o1 sorts ahead.
        Comparable n = service.languageScore(
                word, language, ((Suggestion) ((IndexedValue) o2).getValue()));
        Comparable p2 = service.languageScore(
                word, language, ((Suggestion) ((IndexedValue) o1).getValue()));
        return ComparisonsKt.compareValues(n, p2);
    }
}
