package app.autocorrect;

import java.util.List;

/**
 * A next word found in a language's lists after the given previous words; language is "ru" or
 * "en".
 */
public final class Correction {
    public final String language;
    public final List<String> previousWords;
    public final String word;

    public Correction(String language, List<String> previousWords, String word) {
        this.language = language;
        // Stored as passed, not copied, so later changes to the list show through.
        this.previousWords = previousWords;
        this.word = word;
    }
}
