package app.autocorrect;

/** A word and how often it occurs; ItemComparator's default kind orders by count. */
public final class WordCount {
    public final String word;
    /**
     * Mutable so SuggestionIndex can count in place instead of replacing the object for each
     * occurrence.
     */
    public int count;

    public WordCount(String word, int count) {
        this.word = word;
        this.count = count;
    }
}
