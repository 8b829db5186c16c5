package app.autocorrect;

/**
 * A suggestion with the score it is ranked by, highest first; ties keep the suggestion's order.
 */
public final class ScoredSuggestion {
    public final Suggestion suggestion;
    /**
     * A plain int, so unlike Suggestion.score it is never null.
     */
    public final int score;

    public ScoredSuggestion(Suggestion suggestion, int score) {
        this.suggestion = suggestion;
        this.score = score;
    }
}
