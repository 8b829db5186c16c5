package app.autocorrect;

import java.util.Locale;
import kotlin.jvm.functions.Function0;

/** Reads the word list of a slot (0 main RU, 1 main EN, 2 extra RU, 3 extra EN) into a WordLookup. */
public final class DictionaryLoader implements Function0 {
    private static final String[] ASSETS = {"suggestions/words_ru.txt", "suggestions/words_en.txt",
            "suggestions/words_extra_ru.txt", "suggestions/words_extra_en.txt"};

    public final SuggestionEngine engine;
    public final int slot;

    public DictionaryLoader(SuggestionEngine engine, int slot) {
        this.engine = engine;
        this.slot = slot;
    }

    @Override
    public final Object invoke() {
        // Even slots are RU and odd slots EN, matching the ASSETS order. A slot outside 0..3
        // throws ArrayIndexOutOfBoundsException.
        return new WordLookup(engine.readAssetWords(ASSETS[slot]), slot % 2 == 0 ? SuggestionEngine.RU_LOCALE : Locale.ENGLISH);
    }
}
