/*
 * Learns from the user's typing and keeps four kinds of records in insertion-ordered maps keyed by
 * normalized text: learned words with counts, user dictionary words, and bigram and trigram
 * transitions to a next word. All four are persisted as JSON arrays under separate keys of one
 * SharedPreferences file. The constructor loads them. learnWord adds weighted counts for a
 * selected word and its last one or two cleaned preceding words, then trims and saves
 * asynchronously. importData replaces all four maps, trims, and saves synchronously. Every learned
 * word and transition passes through the injected validator, and learnWord's bigrams also pass
 * through the context filter.
 */
package app.autocorrect;

import android.content.Context;
import android.content.SharedPreferences;

import app.clipboard.ContextFilter;
import app.clipboard.ItemComparator;
import app.clipboard.TieBreakingComparator;
import app.clipboard.WordValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonalSuggestionStore {
    /**
     * Called with one word; its Boolean result is what isValid returns.
     */
    public final Function1 validator;

    /**
     * Called by learnWord with the last preceding word as a one-element list, the selected word
     * and 6; a true result skips that bigram update.
     */
    public final Function3 contextFilter;

    public final SharedPreferences prefs;

    /**
     * Keyed by normalize(word); the value keeps the most recent spelling seen for that key.
     */
    public final LinkedHashMap<String, WordStat> words;

    public final LinkedHashMap<String, DictionaryWordStat> dictionaryWords;

    /**
     * Keys are "previous\tnext" of normalized words; each value also keeps the display spelling of
     * the next word.
     */
    public final LinkedHashMap<String, TransitionStat> bigrams;

    /**
     * Keys are "first\tsecond\tnext" of normalized words, with the oldest word first.
     */
    public final LinkedHashMap<String, TransitionStat> trigrams;

    public final HashSet<String> knownWords;

    private static final String PREFS_NAME = "swipekeys_personal_suggestions";

    private static final String KEY_WORDS = "words";

    private static final String KEY_BIGRAMS = "bigrams";

    private static final String KEY_TRIGRAMS = "trigrams";

    private static final String KEY_DICTIONARY_WORDS = "dictionaryWords";

    public PersonalSuggestionStore(Context context, WordValidator validator, ContextFilter contextFilter, int defaultsMask) {
        // Bits of defaultsMask select the built-in validator and context filter instead of the given ones.
        Function1 resolvedValidator = (defaultsMask & 8) != 0 ? new SequenceOperation(7) : validator;
        Function3 resolvedFilter = (defaultsMask & 0x10) != 0 ? new FalseFilter() : contextFilter;
        this.validator = resolvedValidator;
        this.contextFilter = resolvedFilter;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        words = new LinkedHashMap<>();
        dictionaryWords = new LinkedHashMap<>();
        bigrams = new LinkedHashMap<>();
        trigrams = new LinkedHashMap<>();
        knownWords = new HashSet<>();
        // Runs last so that all maps exist before stored data is read into them.
        load();
    }

    public final List getNgramSuggestions() {
        Sequence bigramSequence = CollectionsKt.asSequence(bigrams.values());
        Sequence ngramSequence = SequencesKt.plus(bigramSequence, CollectionsKt.asSequence(trigrams.values()));
        ItemComparator itemComparator = new ItemComparator(9);
        TieBreakingComparator comparator = new TieBreakingComparator(itemComparator, 9);
        // Bigram values come before trigram values, and the whole sequence is then sorted
        // together; take(Integer.MAX_VALUE) keeps every entry before each is mapped.
        return SequencesKt.toList(SequencesKt.map(SequencesKt.take(SequencesKt.sortedWith(ngramSequence, comparator), Integer.MAX_VALUE), new SequenceOperation(6)));
    }

    /**
     * Rebuilds the four maps from stored JSON; knownWords is not cleared here. If a key appears
     * twice in a stored array, the later entry overwrites the earlier one.
     */
    public final void load() {
        words.clear();
        dictionaryWords.clear();
        bigrams.clear();
        trigrams.clear();
        Iterable<JSONObject> collection = readArray(KEY_WORDS);
        Iterator<JSONObject> iterator = collection.iterator();
        while (iterator.hasNext()) {
            JSONObject obj = iterator.next();
            String key = obj.optString("key");
            String word = obj.optString("word");
            if (!StringsKt.isBlank(key)) {
                // Stored words must still pass the current validator, so words it now rejects are
                // dropped on load.
                if (!StringsKt.isBlank(word) && isValid(word)) {
                    int count = obj.optInt("count", 1);
                    // A count below 1 is raised to 1; for example, a stored 0 or -3 loads as 1. A
                    // missing count defaults to 1 and a missing timestamp to 0.
                    if (count < 1) {
                        count = 1;
                    }
                    words.put(key, new WordStat(count, obj.optLong("updatedAtMs"), key, word));
                }
            }
        }
        Iterator<JSONObject> bigramIterator = readArray(KEY_BIGRAMS).iterator();
        while (bigramIterator.hasNext()) {
            TransitionStat bigram = parseNgram(bigramIterator.next(), 2);
            if (bigram != null) {
                bigrams.put(bigram.key, bigram);
            }
        }
        Iterator<JSONObject> trigramIterator = readArray(KEY_TRIGRAMS).iterator();
        while (trigramIterator.hasNext()) {
            TransitionStat trigram = parseNgram(trigramIterator.next(), 3);
            if (trigram != null) {
                trigrams.put(trigram.key, trigram);
            }
        }
        // Dictionary words need only a non-blank key and word; they are not checked by the
        // validator.
        Iterator<JSONObject> dictionaryIterator = readArray(KEY_DICTIONARY_WORDS).iterator();
        while (dictionaryIterator.hasNext()) {
            JSONObject json = dictionaryIterator.next();
            String dictionaryKey = json.optString("key");
            String dictionaryWord = json.optString("word");
            if (!StringsKt.isBlank(dictionaryKey)) {
                if (!StringsKt.isBlank(dictionaryWord)) {
                    dictionaryWords.put(dictionaryKey, new DictionaryWordStat(dictionaryKey, dictionaryWord, json.optLong("createdAtMs")));
                }
            }
        }
    }

    /**
     * Rebuilds a transition from its stored key and nextWord, mirroring the argument order used by
     * updateBigram and updateTrigram. For example, "i\tlove" with size 2 yields immediate previous
     * "i", no earlier word and target "love". "a\tb\tc" with size 3 yields previous "b", earlier
     * "a" and target "c".
     */
    public final TransitionStat parseNgram(JSONObject json, int size) {
        String key = json.optString("key");
        // Stored keys join the normalized words with tabs.
        List<String> parts = StringsKt.split(key, new char[]{'\t'}, false, 0);
        // A key that splits into the wrong number of parts, such as a two-part key in the trigram
        // array, is rejected.
        if (parts.size() != size) {
            return null;
        }
        if (!parts.isEmpty()) {
            Iterator<String> iterator = parts.iterator();
            while (iterator.hasNext()) {
                if (StringsKt.isBlank(iterator.next())) {
                    return null;
                }
            }
        }
        String nextWord = json.optString("nextWord");
        if (!StringsKt.isBlank(nextWord)) {
            // All key parts and the display nextWord must pass the validator; if any fails, the
            // entry is dropped.
            if (!allValid(CollectionsKt.plus(parts, nextWord))) {
                return null;
            }
            String first = parts.get(size - 2);
            // As in load, a count below 1 is stored as 1.
            return new TransitionStat(key, first, size == 3 ? parts.get(0) : null, CollectionsKt.last(parts), nextWord, json.optInt("count", 1) >= 1 ? json.optInt("count", 1) : 1, json.optLong("updatedAtMs"));
        }
        return null;
    }

    /**
     * Returns false for an empty list; otherwise returns true only when every word passes isValid.
     */
    public final boolean allValid(List<String> words) {
        if (!words.isEmpty()) {
            if (!words.isEmpty()) {
                Iterator<String> iterator = words.iterator();
                while (iterator.hasNext()) {
                    if (!isValid(iterator.next())) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes all four arrays through one editor, so they are stored together. commit blocks until
     * the data is written, while apply writes in the background. Any exception, including
     * JSONException, is rethrown unchecked through sneakyThrow.
     */
    public final void save(boolean synchronous) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            JSONArray jsonArray = new JSONArray();
            ItemComparator wordComparator = new ItemComparator(10);
            for (WordStat stat : (List<WordStat>) CollectionsKt.sortedWith(words.values(), new TieBreakingComparator(wordComparator, 10))) {
                jsonArray.put(new JSONObject().put("key", stat.key).put("word", stat.word).put("count", stat.count).put("updatedAtMs", stat.updatedAtMs));
            }
            editor = editor.putString(KEY_WORDS, jsonArray.toString());
            JSONArray dictionaryArray = new JSONArray();
            // Dictionary words use the same ordering here as in trim and getDictionaryEntries.
            for (DictionaryWordStat stat : (List<DictionaryWordStat>) CollectionsKt.sortedWith(dictionaryWords.values(), new ItemComparator(8))) {
                dictionaryArray.put(new JSONObject().put("key", stat.key).put("word", stat.word).put("createdAtMs", stat.createdAtMs));
            }
            editor = editor.putString(KEY_DICTIONARY_WORDS, dictionaryArray.toString());
            editor = editor.putString(KEY_BIGRAMS, toJson(bigrams.values()));
            editor = editor.putString(KEY_TRIGRAMS, toJson(trigrams.values()));
            if (synchronous) {
                editor.commit();
                return;
            }
            editor.apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only key, nextWord, count and updatedAtMs are written; parseNgram rebuilds the word fields
     * from the tab-separated key on load.
     */
    public static String toJson(Collection<TransitionStat> stats) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        ItemComparator itemComparator = new ItemComparator(9);
        for (TransitionStat stat : (List<TransitionStat>) CollectionsKt.sortedWith(stats, new TieBreakingComparator(itemComparator, 9))) {
            jsonArray.put(new JSONObject().put("key", stat.key).put("nextWord", stat.nextWord).put("count", stat.count).put("updatedAtMs", stat.updatedAtMs));
        }
        return jsonArray.toString();
    }

    /**
     * Returns an empty list when the preference is missing or its JSON cannot be parsed. Array
     * elements that are not objects are skipped.
     */
    public final List<JSONObject> readArray(String key) {
        String string = prefs.getString(key, null);
        if (string == null) {
            return CollectionsKt.emptyList();
        }
        try {
            JSONArray array = new JSONArray(string);
            ListBuilder list = new ListBuilder(10);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject element = array.optJSONObject(i);
                if (element != null) {
                    list.add(element);
                }
            }
            return list.build();
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Replaces all stored data with the imported lists. Words are cleaned and keyed by normalize,
     * so imported entries that normalize to the same key overwrite each other. Negative timestamps
     * become 0, and counts below 1 become 1.
     */
    public final void importData(ArrayList importedDictionaryWords, ArrayList learnedWords, ArrayList learnedTransitions) {
        words.clear();
        dictionaryWords.clear();
        bigrams.clear();
        trigrams.clear();
        knownWords.clear();
        Iterator iterator = importedDictionaryWords.iterator();
        while (iterator.hasNext()) {
            DictionaryImportEntry entry = (DictionaryImportEntry) iterator.next();
            String word = cleanWord(entry.word);
            if (word != null) {
                String key = normalize(word);
                // Imported dictionary words are cleaned but not run through the validator.
                DictionaryWordStat dictionaryWordStat = new DictionaryWordStat(key, word, entry.createdAtMs >= 0 ? entry.createdAtMs : 0L);
                dictionaryWords.put(key, dictionaryWordStat);
            }
        }
        Iterator wordIterator = learnedWords.iterator();
        while (wordIterator.hasNext()) {
            LearnedWordImportEntry entry = (LearnedWordImportEntry) wordIterator.next();
            String word = cleanWord(entry.word);
            if (word != null && isValid(word)) {
                String key = normalize(word);
                int count = entry.count;
                WordStat wordStat = new WordStat(count >= 1 ? count : 1, entry.updatedAtMs >= 0 ? entry.updatedAtMs : 0L, key, word);
                words.put(key, wordStat);
            }
        }
        Iterator transitionIterator = learnedTransitions.iterator();
        while (transitionIterator.hasNext()) {
            LearnedTransitionImportEntry entry = (LearnedTransitionImportEntry) transitionIterator.next();
            ArrayList cleanedWords = new ArrayList<>();
            Iterator previousIterator = entry.previousWords.iterator();
            while (previousIterator.hasNext()) {
                String element = cleanWord((String) previousIterator.next());
                if (element != null) {
                    cleanedWords.add(element);
                }
            }
            List ngramWords = CollectionsKt.takeLast(cleanedWords, 2);
            String cleanedTarget = cleanWord(entry.nextWord);
            // An entry is skipped when its target cleans to nothing, when no preceding word
            // survives cleaning, or when any word fails the validator; the context filter is not
            // consulted here.
            if (cleanedTarget == null || ngramWords.isEmpty() || !allValid(CollectionsKt.plus(ngramWords, cleanedTarget))) {
                continue;
            } else {
                int count = entry.count >= 1 ? entry.count : 1;
                long updatedAt = entry.updatedAtMs >= 0 ? entry.updatedAtMs : 0L;
                // Two preceding words produce only a trigram, and one produces only a bigram. In
                // the example above, the key is "im\tso\thappy" and the stored nextWord is
                // "Happy".
                if (ngramWords.size() >= 2) {
                    String v1 = normalize((String) ngramWords.get(ngramWords.size() - 2));
                    String v2 = normalize((String) CollectionsKt.last(ngramWords));
                    String v3 = normalize(cleanedTarget);
                    String key = v1 + "\t" + v2 + "\t" + v3;
                    trigrams.put(key, new TransitionStat(key, v2, v1, v3, cleanedTarget, count, updatedAt));
                } else {
                    String v1 = normalize((String) CollectionsKt.last(ngramWords));
                    String v2 = normalize(cleanedTarget);
                    String key = v1 + "\t" + v2;
                    bigrams.put(key, new TransitionStat(key, v1, null, v2, cleanedTarget, count, updatedAt));
                }
            }
        }
        trim();
        // Saves synchronously so the imported data is written before this method returns.
        save(true);
    }

    /**
     * Adds delta to a word's count, or creates the entry with count delta. For example, learning
     * "Hello" and then "hello" gives one key, "hello", with count 4 and then 8, and the stored
     * spelling becomes "hello".
     */
    public final void updateWord(long now, String word, int delta) {
        if (!isValid(word)) {
            return;
        }
        String key = normalize(word);
        WordStat existing = words.get(key);
        if (existing == null) {
            WordStat wordStat = new WordStat(delta, now, key, word);
            words.put(key, wordStat);
        } else {
            existing.word = word;
            existing.count += delta;
            existing.updatedAtMs = now;
        }
    }

    /**
     * Does no validation itself; learnWord and importData check words before calling. The key uses
     * normalized forms, while nextWord keeps the caller's spelling.
     */
    public final void updateBigram(int delta, long now, String previousWord, String word) {
        String v1 = normalize(previousWord);
        String v2 = normalize(word);
        StringBuilder sb = new StringBuilder();
        sb.append(v1).append('\t').append(v2);
        String key = sb.toString();
        TransitionStat stat = bigrams.get(key);
        if (stat == null) {
            bigrams.put(key, new TransitionStat(key, v1, null, v2, word, delta, now));
        } else {
            stat.nextWord = word;
            stat.count += delta;
            stat.updatedAtMs = now;
        }
    }

    /**
     * previousWord1 is the older word; the stat stores previousWord2 as the immediate previous
     * word and previousWord1 as the earlier one.
     */
    public final void updateTrigram(int delta, long now, String previousWord1, String previousWord2, String word) {
        String v1 = normalize(previousWord1);
        String v2 = normalize(previousWord2);
        String v3 = normalize(word);
        StringBuilder sb = new StringBuilder();
        sb.append(v1).append('\t').append(v2).append('\t').append(v3);
        String key = sb.toString();
        TransitionStat stat = trigrams.get(key);
        if (stat == null) {
            trigrams.put(key, new TransitionStat(key, v2, v1, v3, word, delta, now));
        } else {
            stat.nextWord = word;
            stat.count += delta;
            stat.updatedAtMs = now;
        }
    }

    /**
     * Records a chosen suggestion in context. The word gains 4 and each qualifying transition
     * gains 6, all with one shared timestamp. For example, previous words ["hi", "there"] and
     * selection "friend" add 4 to "friend" and 6 to "there\tfriend" unless the context filter
     * returns true. They also add 6 to "hi\tthere\tfriend".
     */
    public final void learnWord(List<String> previousWords, String selectedWord) {
        String mapping = cleanWord(selectedWord);
        if (mapping == null) {
            return;
        }
        ArrayList value = new ArrayList<>();
        Iterator<String> iterator = previousWords.iterator();
        while (iterator.hasNext()) {
            String cleaned = cleanWord(iterator.next());
            if (cleaned != null) {
                value.add(cleaned);
            }
        }
        List ngramWords = CollectionsKt.takeLast(value, 2);
        long clock = System.currentTimeMillis();
        // updateWord checks the validator itself, so an invalid selection adds no word count, and
        // allValid then blocks its transitions.
        updateWord(clock, mapping, 4);
        if (!ngramWords.isEmpty() && allValid(CollectionsKt.plus(CollectionsKt.takeLast(ngramWords, 1), mapping)) && !(Boolean) contextFilter.invoke(CollectionsKt.takeLast(ngramWords, 1), mapping, Integer.valueOf(6))) {
            updateBigram(6, clock, (String) CollectionsKt.last(ngramWords), mapping);
        }
        // The trigram check uses only the validator, so a trigram can be learned even when the
        // context filter blocked the matching bigram.
        if (ngramWords.size() >= 2 && allValid(CollectionsKt.plus(CollectionsKt.takeLast(ngramWords, 2), mapping))) {
            updateTrigram(6, clock, (String) ngramWords.get(ngramWords.size() - 2), (String) CollectionsKt.last(ngramWords), mapping);
        }
        trim();
        // Saves asynchronously after trimming, so the caller does not wait for the write.
        save(false);
    }

    // Once a map grows past its limit, only the best-ranked entries are kept.
    public final void trim() {
        // Words and dictionary words are each capped at 10000; for example, 10001 learned words
        // lose the single lowest-ranked entry.
        if (words.size() > 10000) {
            ItemComparator wordComparator = new ItemComparator(10);
            Iterable kept = CollectionsKt.take(CollectionsKt.sortedWith(words.values(), new TieBreakingComparator(wordComparator, 10)), 10000);
            HashSet<String> keys = new HashSet<>();
            for (WordStat stat : (Iterable<WordStat>) kept) {
                keys.add(stat.key);
            }
            // Iterates over a copy of the keys because removing from the map while iterating its
            // live key set would fail.
            for (String key : (List<String>) CollectionsKt.toList(words.keySet())) {
                if (!keys.contains(key)) {
                    words.remove(key);
                }
            }
        }
        if (dictionaryWords.size() > 10000) {
            Iterable kept = CollectionsKt.take(CollectionsKt.sortedWith(dictionaryWords.values(), new ItemComparator(8)), 10000);
            HashSet<String> keys = new HashSet<>();
            for (DictionaryWordStat stat : (Iterable<DictionaryWordStat>) kept) {
                keys.add(stat.key);
            }
            for (String key : (List<String>) CollectionsKt.toList(dictionaryWords.keySet())) {
                if (!keys.contains(key)) {
                    dictionaryWords.remove(key);
                }
            }
        }
        trimMap(bigrams);
        trimMap(trigrams);
    }

    public final void trimMap(LinkedHashMap<String, TransitionStat> map) {
        // Each transition map is capped separately at 20000 entries, ranked with the same
        // comparator used by toJson.
        if (map.size() > 20000) {
            ItemComparator itemComparator = new ItemComparator(9);
            Iterable kept = CollectionsKt.take(CollectionsKt.sortedWith(map.values(), new TieBreakingComparator(itemComparator, 9)), 20000);
            HashSet<String> keys = new HashSet<>();
            for (TransitionStat stat : (Iterable<TransitionStat>) kept) {
                keys.add(stat.key);
            }
            for (String key : (List<String>) CollectionsKt.toList(map.keySet())) {
                if (!keys.contains(key)) {
                    map.remove(key);
                }
            }
        }
    }

    public final ArrayList<DictionaryEntry> getDictionaryEntries() {
        // Uses the same ordering as save and trim; take(Integer.MAX_VALUE) keeps every entry.
        Iterable sorted = CollectionsKt.take(CollectionsKt.sortedWith(dictionaryWords.values(), new ItemComparator(8)), Integer.MAX_VALUE);
        ArrayList<DictionaryEntry> dictionary = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (DictionaryWordStat stat : (Iterable<DictionaryWordStat>) sorted) {
            dictionary.add(new DictionaryEntry(stat.word, stat.createdAtMs));
        }
        return dictionary;
    }

    public final boolean isValid(String word) {
        return (Boolean) validator.invoke(word);
    }

    // Keeps only the letters of the trimmed input; empty or overlong results are rejected.
    public static String cleanWord(String value) {
        String trimmed = StringsKt.trim(value).toString();
        StringBuilder builder = new StringBuilder();
        int length = trimmed.length();
        for (int i = 0; i < length; i++) {
            char ch = trimmed.charAt(i);
            if (Character.isLetter(ch)) {
                builder.append(ch);
            }
        }
        String word = builder.toString();
        if (word.length() == 0) {
            return null;
        }
        // The limit applies after non-letters are removed; for example, " don't! " becomes "dont"
        // (4 letters), and a result over 32 letters is rejected.
        if (word.length() > 32) {
            return null;
        }
        return word;
    }

    // Lower-cases and folds the Cyrillic yo into ye so both spellings share a key.
    public static String normalize(String value) {
        // Locale.ROOT makes lowercasing independent of the device language, so the same word
        // always gives the same key.
        return value.toLowerCase(Locale.ROOT).replace('ё', 'е');
    }

    /**
     * Sorts a copy of the stats and appends each entry's display nextWord to target until target's
     * size equals limit. seen carries over between calls, so an entry whose next value is already
     * in seen, from this call or an earlier one, is skipped.
     */
    public static void addTopWords(Sequence stats, ArrayList target, HashSet seen, int limit) {
        ItemComparator itemComparator = new ItemComparator(9);
        TieBreakingComparator comparator = new TieBreakingComparator(itemComparator, 9);
        ArrayList sorted = new ArrayList<>();
        Iterator it = stats.iterator();
        while (it.hasNext()) {
            sorted.add(it.next());
        }
        if (sorted.size() > 1) {
            Collections.sort(sorted, comparator);
        }
        for (Object item : sorted) {
            TransitionStat stat = (TransitionStat) item;
            if (!seen.add(stat.next)) {
                continue;
            }
            target.add(stat.nextWord);
            // The limit is checked only after an add.
            if (target.size() == limit) {
                break;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
