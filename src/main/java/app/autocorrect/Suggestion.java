package app.autocorrect;

import app.keyboard.Language;

/**
 * One word offered in the suggestion bar. language and score may be null when the source does not
 * know them; order is the rank the word had before the last scoring pass, so ties keep it.
 */
public final class Suggestion {
    public final String word;
    public final SuggestionKind kind;
    public final Language language;
    public final Integer score;
    /**
     * The only mutable field. The constructor never sets it, so it starts at 0 until a scoring
     * pass assigns it.
     */
    public int order;

    public Suggestion(String word, SuggestionKind kind, Language language, Integer score) {
        this.word = word;
        this.kind = kind;
        this.language = language;
        this.score = score;
    }
}
