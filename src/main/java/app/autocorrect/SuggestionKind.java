package app.autocorrect;

/**
 * Where a suggestion comes from: the rest of the typed word, a word that follows the previous one,
 * or a spelling correction of the typed word.
 */
public enum SuggestionKind {
    COMPLETION,
    NEXT_WORD,
    CORRECTION
}
