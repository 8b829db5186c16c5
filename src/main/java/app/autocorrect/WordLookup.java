package app.autocorrect;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;

/** A word list that answers whether a normalized word is in it. */
public final class WordLookup {
    /** True when the list held at least one word. */
    public final boolean loaded;
    /** Normalized word -> its first spelling in the list; built on first use. */
    public final Lazy entries;

    public WordLookup(List<String> words, Locale locale) {
        // Computed from the list size at construction, without building the map.
        this.loaded = !words.isEmpty();
        this.entries = LazyKt.lazy(() -> {
            HashMap<String, String> map = new HashMap<>(MapsKt.mapCapacity(words.size()));
            for (String word : words) {
                // putIfAbsent keeps the first spelling when several normalize to the same key.
                map.putIfAbsent(SuggestionEngine.normalize(word, locale), word);
            }
            return map;
        });
    }

    /** Builds the map and looks the prefix up once, so the first real lookup is quick. */
    public final void warm(String prefix) {
        // The result is discarded; only the map build matters.
        contains(prefix);
    }

    /** The word must already be normalized (SuggestionEngine.normalize with the list's locale). */
    public final boolean contains(String word) {
        // A word normalized differently misses, even when the list holds it in another case.
        return ((Map) entries.getValue()).containsKey(word);
    }
}
