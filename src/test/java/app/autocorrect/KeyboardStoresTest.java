/*
 * Robolectric tests that seed the keyboard stores' SharedPreferences with raw JSON, build each
 * store against it, and check which rows loading keeps or repairs, which rows trim evicts at the
 * cap, and in what order save writes them back. The helpers put raw text under a prefs file and
 * key, read back one field per saved object, build distinct letter-only words to fill stores past
 * their caps, and build correction JSON from a tab-joined key. Each test owns one prefs file, and
 * the last one also drives a started IME service's clipboard listener.
 */
package app.autocorrect;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.clipboard.ClipboardHistoryItem;
import app.clipboard.ClipboardHistoryStore;
import app.emoji.usage.RecentStore;
import app.emoji.usage.UsageEntry;

import com.garvalor.swipekeys.ime.SwipeImeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard's stores: what load keeps, what trim drops, the order save writes. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStoresTest {
    final Context context = RuntimeEnvironment.getApplication();

    SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, 0);
    }

    void put(String name, String key, String json) {
        // commit writes synchronously, so the JSON is in place before the next store constructor
        // reads it.
        prefs(name).edit().putString(key, json).commit();
    }

    /** The field of each saved object, in saved order. */
    List<Object> saved(String name, String key, String field) throws Exception {
        // An absent key reads as "[]", giving an empty list; an element that is not an object
        // makes getJSONObject throw and fails the test.
        JSONArray array = new JSONArray(prefs(name).getString(key, "[]"));
        ArrayList<Object> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getJSONObject(i).get(field));
        }
        return values;
    }

    /** A word of letters only, distinct for each n. */
    static String word(int n) {
        StringBuilder word = new StringBuilder("w");
        // Integer.toString(n, 26) gives base-26 digits 0-9 and a-p, and each is mapped to 'a' plus
        // its value, so only letters remain; 0 gives "wa" and 27 ("11") gives "wbb", and distinct
        // n never share a digit string.
        for (char c : Integer.toString(n, 26).toCharArray()) {
            word.append((char) ('a' + Character.digit(c, 26)));
        }
        return word.toString();
    }

    static String pair(String key, String more) {
        // The key must contain a tab: words[0] becomes originalWord and words[1] correctedWord,
        // and a key with no tab throws here.
        String[] words = key.split("\t");
        // The tab is written as the JSON escape \t so the key stays valid JSON; more is appended
        // raw before the closing brace, so it must be empty or start with a comma.
        return "{\"key\":\"" + key.replace("\t", "\\t") + "\",\"originalWord\":\"" + words[0] + "\",\"correctedWord\":\"" + words[1] + "\"" + more + "}";
    }

    @Test
    public void correctionStatsLoadRecordTrimAndSave() throws Exception {
        String name = "swipekeys_auto_correct_learning";
        // The seed holds a pair with a negative selectedCount, a pair whose original word is
        // blank, and a bare number; only the first is expected to survive, with the negative count
        // raised to 0.
        put(name, "stats", "[" + pair("a\tb", ",\"selectedCount\":-3,\"acceptedCount\":2") + "," + pair(" \tx", "") + ",5]");
        CorrectionStatStore stats = new CorrectionStatStore(context);
        assertEquals(Set.of("a\tb"), stats.stats.keySet());
        assertEquals(List.of(0, 2), List.of(stats.stats.get("a\tb").selectedCount, stats.stats.get("a\tb").acceptedCount));
        // The expected counts of 1 and 1 fit the first two calls landing on the same key teh\tthe,
        // the -5 adding nothing and the stored words coming from the later call; the Cyrillic pair
        // and the digits-only original add no key, as the saved list shows.
        stats.recordCorrection(1, -5, " Teh1 ", "the");
        stats.recordCorrection(0, 1, "teh", "The");
        stats.recordCorrection(1, 1, "Ёж", "еж");
        stats.recordCorrection(1, 1, "12", "the");
        CorrectionStat teh = stats.stats.get("teh\tthe");
        assertEquals(List.of("teh", "The", 1, 1), List.of(teh.originalWord, teh.correctedWord, teh.selectedCount, teh.acceptedCount));
        // recordCorrection writes through to prefs, and save puts the new key ahead of the loaded
        // one.
        assertEquals(List.of("teh\tthe", "a\tb"), saved(name, "stats", "key"));
        // Unparseable JSON loads as an empty map instead of throwing.
        put(name, "stats", "[{broken");
        stats = new CorrectionStatStore(context);
        assertTrue(stats.stats.isEmpty());
        // 999 rows plus old, older and fresh make 1002, so the cap of 1000 drops two; old and
        // older, with last values -2 and -3 under every 0..998 and a first count of 1, are the
        // ones removed while fresh stays.
        for (int i = 0; i < 999; i++) {
            stats.stats.put(word(i) + "\tx", new CorrectionStat(word(i) + "\tx", word(i), "x", 2, 0, i));
        }
        stats.stats.put("old\tx", new CorrectionStat("old\tx", "old", "x", 1, 0, -2));
        stats.stats.put("older\tx", new CorrectionStat("older\tx", "older", "x", 1, 0, -3));
        stats.recordCorrection(1, 0, "fresh", "x");
        assertEquals(1000, stats.stats.size());
        assertTrue(stats.stats.containsKey("fresh\tx"));
        assertFalse(stats.stats.containsKey("old\tx") || stats.stats.containsKey("older\tx"));
    }

    @Test
    public void exclusionsLoadTrimAndSave() throws Exception {
        String name = "swipekeys_auto_correct_exclusions";
        // The duplicate c\td key ends with count 3, the later and larger value; a count of 0 is
        // raised to 1, and a blank corrected word drops that row.
        put(name, "exclusions", "[" + pair("a\tb", ",\"count\":0") + "," + pair("c\td", ",\"count\":2") + "," + pair("c\td", ",\"count\":3")
                + "," + pair("e\t ", "") + "]");
        ExclusionStore store = new ExclusionStore(context);
        assertEquals(Set.of("a\tb", "c\td"), store.entries.keySet());
        assertEquals(List.of(1, 3), List.of(store.entries.get("a\tb").count, store.entries.get("c\td").count));
        // Plain words serve as keys here; with the two loaded rows this makes 502, and trimming
        // back to 500 removes a\tb and word(0), the lowest-ranked rows.
        for (int i = 0; i < 500; i++) {
            store.entries.put(word(i), new ExclusionStat(2, i, word(i), word(i), "x"));
        }
        store.trim();
        assertEquals(500, store.entries.size());
        assertFalse(store.entries.containsKey("a\tb") || store.entries.containsKey(word(0)));
        store.save(true);
        // c\td leads with count 3 ahead of the count-2 rows, which then follow by their second
        // value descending, 499 before 498.
        assertEquals(List.of("c\td", word(499), word(498)), saved(name, "exclusions", "key").subList(0, 3));
        put(name, "exclusions", "nonsense");
        // loadFromPrefs on an existing store replaces its map, so a non-JSON value leaves it empty
        // rather than keeping the 500 rows.
        store.loadFromPrefs();
        assertTrue(store.entries.isEmpty());
    }

    @Test
    public void usagesLoadTrimAndSave() throws Exception {
        String name = "swipekeys_default_suggestion_usages";
        // Only the first row is expected to survive: language and previous key are trimmed and
        // lowercased, "Ёлка" becomes the key "елка", count 0 becomes 1 and -5 becomes 0; the "de"
        // row, the empty previousKey2 row and the blank nextWord row are dropped.
        put(name, "usages", "[{\"language\":\" EN \",\"previousKey1\":\"\",\"previousKey2\":\" Good \",\"nextKey\":\"Ёлка\",\"nextWord\":\"Ёлка\",\"count\":0,\"lastUsedAtMs\":-5},"
                + "{\"language\":\"de\",\"previousKey2\":\"a\",\"nextKey\":\"b\",\"nextWord\":\"b\"},"
                + "{\"language\":\"ru\",\"previousKey2\":\"\",\"nextKey\":\"b\",\"nextWord\":\"b\"},"
                + "{\"language\":\"ru\",\"previousKey2\":\"a\",\"nextKey\":\"b\",\"nextWord\":\" \"}]");
        UsageStore store = new UsageStore(context);
        // The key joins language, previousKey1, previousKey2 and nextKey with tabs, the shape
        // buildKey produces below.
        assertEquals(Set.of("en\t\tgood\tелка"), store.usages.keySet());
        UsageStat usage = store.usages.get("en\t\tgood\tелка");
        assertEquals(List.of("Ёлка", 1, 0L), List.of(usage.nextWord, usage.count, usage.lastUsedAtMs));
        // 20000 rows plus the loaded one make 20001; the loaded row, count 1 at time 0, is evicted
        // while word(0), also at 0 but with count 2, stays.
        for (int i = 0; i < 20000; i++) {
            store.usages.put(UsageStore.buildKey("ru", "", "a", word(i)), new UsageStat("ru", "", "a", word(i), word(i), 2, i));
        }
        store.trim();
        assertEquals(20000, store.usages.size());
        assertFalse(store.usages.containsKey("en\t\tgood\tелка"));
        store.save(true);
        // All added rows share count 2, so the save order falls to their last value, newest first.
        assertEquals(List.of(word(19999), word(19998)), saved(name, "usages", "nextKey").subList(0, 2));
    }

    @Test
    public void personalStoreLoadLearnTrimAndSave() throws Exception {
        String name = "swipekeys_personal_suggestions";
        // Rows the constructor should reject: "zz" fails the validator, a blank key, a three-part
        // key among bigrams and a trigram holding z; the dictionary word "zed" is still kept, so
        // the validator does not gate dictionary words.
        prefs(name).edit().putString("words", "[{\"key\":\"hi\",\"word\":\"Hi\",\"count\":0},{\"key\":\"zz\",\"word\":\"zz\"},{\"key\":\" \",\"word\":\"x\"}]")
                .putString("bigrams", "[{\"key\":\"a\\tb\",\"nextWord\":\"B\",\"count\":2},{\"key\":\"a\\tb\\tc\",\"nextWord\":\"c\"}]")
                .putString("trigrams", "[{\"key\":\"a\\tb\\tc\",\"nextWord\":\"C\"},{\"key\":\"a\\tz\\tc\",\"nextWord\":\"c\"}]")
                .putString("dictionaryWords", "[{\"key\":\"zed\",\"word\":\"Zed\",\"createdAtMs\":7}]").commit();
        // The validator rejects any word containing z.
        app.clipboard.WordValidator noZ = word -> !((String) word).contains("z");
        // The second lambda returns true only for "no"; the checks below show this keeps the
        // bigram two\tno from being stored while the word itself is still learned.
        PersonalSuggestionStore store = new PersonalSuggestionStore(context, noZ, (previous, word, weight) -> word.equals("no"), 0);
        assertEquals(Set.of("hi"), store.words.keySet());
        assertEquals(1, store.words.get("hi").count);
        assertEquals(Set.of("a\tb"), store.bigrams.keySet());
        assertEquals(Set.of("a\tb\tc"), store.trigrams.keySet());
        TransitionStat trigram = store.trigrams.get("a\tb\tc");
        // A trigram key reads previous2, previous, next, so "a\tb\tc" stores previous "b" and
        // previous2 "a"; the missing count is read as 1.
        assertEquals(List.of("b", "a", "c", "C", 1), List.of(trigram.previous, trigram.previous2, trigram.next, trigram.nextWord, trigram.count));
        assertEquals("Zed", store.dictionaryWords.get("zed").word);

        // The trigram one\ttwo\tthree shows the "!" of "two!" and the digits-only "3" do not reach
        // the key; across two learns of three, each adds 4 to the word count and 6 to the
        // two→three bigram, giving 8 and 12.
        store.learnWord(List.of("One", "two!", "3"), "Three");
        store.learnWord(List.of("two"), "no");
        store.learnWord(List.of("two"), "Three");
        // A fresh store reads back from prefs, so these checks prove learnWord persisted.
        store = new PersonalSuggestionStore(context, noZ, (previous, word, weight) -> false, 0);
        assertEquals(8, store.words.get("three").count);
        assertEquals(4, store.words.get("no").count);
        assertEquals(12, store.bigrams.get("two\tthree").count);
        assertNull(store.bigrams.get("two\tno"));
        assertEquals("Three", store.trigrams.get("one\ttwo\tthree").nextWord);

        for (int i = 0; i < 10000; i++) {
            store.words.put(word(i), new WordStat(2, i, word(i), word(i)));
            store.dictionaryWords.put(word(i), new DictionaryWordStat(word(i), word(i), 10 + i));
            store.bigrams.put(word(i) + "\ta", new TransitionStat(word(i) + "\ta", word(i), null, "a", "a", 20, i));
            store.bigrams.put(word(i) + "\tb", new TransitionStat(word(i) + "\tb", word(i), null, "b", "b", 20, i));
        }
        store.trim();
        // Each map is cut to its cap: 10000 words, 10000 dictionary words, 20000 bigrams.
        assertEquals(List.of(10000, 10000, 20000), List.of(store.words.size(), store.dictionaryWords.size(), store.bigrams.size()));
        // zed, created at 7, is older than every 10 + i; word(1) and a\tb also rank below the kept
        // rows.
        assertFalse(store.words.containsKey(word(1)) || store.dictionaryWords.containsKey("zed") || store.bigrams.containsKey("a\tb"));
        store.save(true);
        // Words save by count, three at 8 then no at 4, then the count-2 rows newest first.
        assertEquals(List.of("three", "no", word(9999)), saved(name, "words", "key").subList(0, 3));
        // Dictionary words save newest createdAtMs first.
        assertEquals(word(9999), saved(name, "dictionaryWords", "key").get(0));
    }

    @Test
    public void emojiUsageLoadAndSave() throws Exception {
        String name = "swipekeys_emoji_usage";
        // emoji_001 is a known id, so its placeholder emoji is replaced from the id, count 0
        // becomes 1 and -4 becomes 0; the unknown id "nope" is resolved from its trimmed emoji,
        // and the second "nope" row with emoji "x" is dropped.
        put(name, "emoji_usage", "[{\"emojiId\":\"emoji_001\",\"emoji\":\"?\",\"count\":0,\"lastUsedAtMs\":-4},"
                + "{\"emojiId\":\"nope\",\"emoji\":\" \ud83d\udc4d \",\"count\":3},{\"emojiId\":\"nope\",\"emoji\":\"x\"}]");
        RecentStore store = new RecentStore(context);
        assertEquals(List.of("emoji_001", "emoji_054"), List.copyOf(store.usageById.keySet()));
        UsageEntry first = (UsageEntry) store.usageById.get("emoji_001");
        assertEquals(List.of("\ud83d\ude01", 1, 0L), List.of(first.emoji, first.count, first.lastUsedAtMs));
        assertEquals("\ud83d\udc4d", ((UsageEntry) store.usageById.get("emoji_054")).emoji);
        store.usageById.put("emoji_002", new UsageEntry(1, 9, "emoji_002", "\ud83d\ude02"));
        store.saveUsage(true);
        // Save orders by count, emoji_054 with 3 first, then the count-1 rows by time, 9 before 0.
        assertEquals(List.of("emoji_054", "emoji_002", "emoji_001"), saved(name, "emoji_usage", "emojiId"));
        put(name, "emoji_usage", "[");
        store.loadUsage();
        assertTrue(store.usageById.isEmpty());
    }

    @Test
    public void clipboardHistoryLoadAndTheServicesTrim() {
        String name = "swipekeys_clipboard_history";
        // The blank text and the bare number 7 are skipped, and a missing updatedAtMs reads as 0.
        put(name, "items", "[{\"text\":\"a\",\"updatedAtMs\":5},{\"text\":\" \"},7,{\"text\":\"b\"}]");
        assertEquals(List.of(new ClipboardHistoryItem("a", 5), new ClipboardHistoryItem("b", 0)), new ClipboardHistoryStore(context).loadItems());
        put(name, "items", "{");
        assertEquals(List.of(), new ClipboardHistoryStore(context).loadItems());
        SwipeImeService service = Robolectric.buildService(SwipeImeService.class).create().get();
        ClipboardManager clipboard = (ClipboardManager) service.clipboardManager.getValue();
        for (int i = 0; i < 52; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", "t" + i));
        }
        // A blank clip is not added, which is why t51 stays first.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " "));
        // The listener's work shows up only once the main looper is idled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        List<ClipboardHistoryItem> items = service.clipboardItems();
        // 52 clips leave the newest 50, t51 down to t2, with t0 and t1 evicted.
        assertEquals(50, items.size());
        assertEquals(List.of("t51", "t2"), List.of(items.get(0).text, items.get(49).text));
    }
}
