package app.autocorrect;

import app.clipboard.ItemComparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/** Next words by previous word, and completions by prefix, for one language. */
public final class SuggestionIndex {
    /** Normalized previous word -> its next words in file order. */
    public final LinkedHashMap<String, List<String>> lists;
    /** Normalized previous word -> the normalized forms of its next words. */
    public final LinkedHashMap<String, Set<String>> inflections;
    public final Locale locale;
    // Every word of the lists (previous and next), most occurrences first; built on first use.
    private final Lazy ranked;

    public SuggestionIndex(SuggestionEngine engine, LinkedHashMap<String, List<String>> lists, Locale locale) {
        // The map is kept as passed. inflections is built once below, so later changes to lists
        // never reach it. ranked reads lists lazily, so changes made before the first completions
        // call do reach it.
        this.lists = lists;
        this.locale = locale;
        // mapCapacity sizes the map so that lists.size() entries fit without a rehash.
        this.inflections = new LinkedHashMap<>(MapsKt.mapCapacity(lists.size()));
        for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
            LinkedHashSet<String> forms = new LinkedHashSet<>();
            for (String word : entry.getValue()) {
                // Spellings that normalize alike collapse to one form, and the set keeps
                // first-seen order.
                forms.add(SuggestionEngine.normalize(word, locale));
            }
            inflections.put(entry.getKey(), forms);
        }
        this.ranked = LazyKt.lazy(() -> {
            LinkedHashMap<String, WordCount> counts = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
                // Previous words are counted too, so a word that only ever comes first still
                // appears in completions.
                count(counts, entry.getKey());
                for (String word : entry.getValue()) {
                    count(counts, word);
                }
            }
            ArrayList<WordCount> sorted = new ArrayList<>(counts.values());
            // The default kind orders by ascending count; reversed, and stable, so equal counts
            // keep first-seen order.
            Collections.sort(sorted, Collections.reverseOrder(new ItemComparator(-1)));
            return sorted;
        });
    }

    private void count(LinkedHashMap<String, WordCount> counts, String word) {
        // Spellings that normalize alike share one count, and the first spelling seen is the one
        // returned.
        String key = SuggestionEngine.normalize(word, locale);
        WordCount wordCount = counts.get(key);
        if (wordCount == null) {
            counts.put(key, new WordCount(word, 1));
        } else {
            wordCount.count++;
        }
    }

    public final List<String> nextWords(String previousWord) {
        // Returns the stored list itself, not a copy, so changes made by the caller reach the
        // index.
        List<String> words = lists.get(SuggestionEngine.normalize(previousWord, locale));
        // A previous word with no list gives an empty list, never null.
        return words == null ? CollectionsKt.emptyList() : words;
    }

    /** Words that start with the normalized prefix, most frequent first; none for an empty prefix. */
    public final List<String> completions(String prefix) {
        String key = SuggestionEngine.normalize(prefix, locale);
        ArrayList<String> out = new ArrayList<>();
        // A prefix that normalizes to empty also returns nothing, not only a literally empty one.
        if (key.length() == 0) {
            return out;
        }
        // A linear scan over every ranked word, normalizing each one again on every call.
        for (WordCount wordCount : (List<WordCount>) ranked.getValue()) {
            if (SuggestionEngine.normalize(wordCount.word, locale).startsWith(key)) {
                out.add(wordCount.word);
            }
        }
        return out;
    }

    /** Builds the ranking and runs one lookup, so the first real one is quick. */
    public final void prime(String prefix) {
        completions(prefix);
    }
}
