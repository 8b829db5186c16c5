/*
 * Tests drive MainActivity's "swipekeys/keyboard" channel through its messenger the way the Dart
 * side does, covering keyboard-state queries, the launch screen, settings, learned user data,
 * dictionary install and two static helpers. call sends a method and polls the reply, idling the
 * main looper between short sleeps, and accepts only a success value; sent counts broadcasts with
 * an app action addressed to the app's own package. seedStores writes one row into each store
 * through the store classes, so the channel's readers are checked against data in the form the
 * keyboard itself saves. Writes are checked both by reading back through the channel and by the
 * broadcast they send.
 */
package com.garvalor.swipekeys;

import static java.util.Map.entry;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.autocorrect.*;
import app.emoji.usage.RecentStore;
import app.emoji.usage.UsageEntry;
import app.engine.PlatformMessenger;
import app.settings.SettingsPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The companion app's channel, called through the messenger as the Dart side calls it. */
@RunWith(RobolectricTestRunner.class)
public class CompanionChannelTest {
    /** What getSettings reports on a fresh install: the keyboard's own defaults. */
    private static final Map<String, Object> DEFAULTS = Map.ofEntries(entry("spaceSwipeLangEnabled", true),
            entry("doubleSpaceDotEnabled", false), entry("spaceAfterPunctuationEnabled", false),
            entry("autoCapAfterPunctuationEnabled", false), entry("t9Enabled", true), entry("autoCorrectEnabled", false),
            entry("symbolPreviewEnabled", false), entry("closeClipboardAfterPaste", true), entry("numberRowEnabled", true),
            entry("hapticEnabled", true), entry("themeMode", 0));
    /**
     * The dictionary file body, 15 bytes in UTF-8.
     */
    private static final byte[] BYTES = "next\tword list\n".getBytes(StandardCharsets.UTF_8);
    /**
     * Hex sha256 that the install tests treat as matching BYTES.
     */
    private static final String SHA = "047c5f025c4f432acb7d9f3a7a991ebb72608981a85fe18545e5985b09ed25ff";

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls method as Dart does and waits (bounded) for a successful answer. */
    private Object call(String method, Object args) throws InterruptedException {
        PlatformMessenger.Reply r = activity.messenger.call("swipekeys/keyboard", method, args);
        // At most 200 rounds of a 10 ms sleep, about 2 seconds; each round idles the main looper
        // so replies posted to it can arrive.
        for (int i = 0; i < 200 && !r.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout, an error code or not-implemented all fail here, so callers only ever get
        // successful values.
        assertTrue(method + " answered", r.done && r.errorCode == null && !r.notImplemented);
        return r.value;
    }

    private long sent(String action) {
        // Both the action and the target package must match, so broadcasts not addressed to this
        // app are not counted.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i ->
                ("com.example.swipekeys." + action).equals(i.getAction()) && activity.getPackageName().equals(i.getPackage())).count();
    }

    private static Map<String, Object> flipped(int themeMode) {
        Map<String, Object> m = new HashMap<>();
        // Every boolean default is negated and the one non-boolean, themeMode, is set to the
        // argument; flipped(2) gives themeMode 2 and hapticEnabled false.
        DEFAULTS.forEach((k, v) -> m.put(k, v instanceof Boolean b ? !b : themeMode));
        return m;
    }

    private static Map<String, Object> file(int size, String sha) {
        // Size and hash are parameters so tests can send a file whose declared size or hash is
        // wrong.
        return Map.of("name", "next_en.txt", "size", size, "sha256", sha, "bytes", BYTES);
    }

    /** Data as the keyboard stores it: one row in every store. */
    private void seedStores() {
        // The store comes from the activity so it uses the prefs the channel reads.
        PersonalSuggestionStore personal = activity.createSuggestionStore();
        personal.words.put("кофе", new WordStat(4, 11L, "кофе", "Кофе"));
        // A bigram пью→Кофе with count 6 at 12 and a trigram я, пью→Кофе with count 5 at 13, as
        // the transitions test later expects.
        personal.updateBigram(6, 12L, "пью", "Кофе");
        personal.updateTrigram(5, 13L, "я", "пью", "Кофе");
        personal.dictionaryWords.put("кот", new DictionaryWordStat("кот", "Кот", 14L));
        personal.save(true);
        UsageStore usage = new UsageStore(activity);
        usage.usages.put(UsageStore.buildKey("en", "", "hello", "world"), new UsageStat("en", "", "hello", "world", "World", 3, 15L));
        usage.save(true);
        RecentStore recent = new RecentStore(activity);
        recent.usageById.put("emoji_000", new UsageEntry(2, 16L, "emoji_000", "\ud83d\ude00"));
        recent.saveUsage(true);
        ExclusionStore exclusions = new ExclusionStore(activity);
        exclusions.entries.put("teh\tthe", new ExclusionStat(3, 17L, "teh\tthe", "teh", "the"));
        exclusions.save(true);
    }

    @Test
    public void keyboardStateAndPickers() throws Exception {
        String pkg = activity.getPackageName();
        // Only another IME is enabled and it is the default, so both queries answer false.
        InputMethodInfo other = new InputMethodInfo("other.keys", "other.keys.Ime", "Other", null);
        shadowOf(activity.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(other));
        Settings.Secure.putString(activity.getContentResolver(), "default_input_method", "other.keys/.Ime");
        assertEquals(false, call("isSwipeKeysEnabled", null));
        assertEquals(false, call("isSwipeKeysDefaultBestEffort", null));

        // The app's own IME is added and made default in the short ".ime.SwipeImeService" form,
        // which both queries accept.
        shadowOf(activity.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                List.of(other, new InputMethodInfo(pkg, pkg + ".ime.SwipeImeService", "SwipeKeys", null)));
        Settings.Secure.putString(activity.getContentResolver(), "default_input_method", pkg + "/.ime.SwipeImeService");
        assertEquals(true, call("isSwipeKeysEnabled", null));
        assertEquals(true, call("isSwipeKeysDefaultBestEffort", null));

        assertEquals(true, call("openEnableKeyboardSettings", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.getAction());
        // The settings screen is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(true, call("openKeyboardPicker", null));
    }

    @Test
    public void launchScreenComesFromTheNewestIntent() throws Exception {
        // Without an open_screen extra the answer is "onboarding".
        assertEquals("onboarding", call("getLaunchScreen", null));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_screen", "settings")).setup();
        // call uses this field's messenger, so it must point at the new activity.
        activity = controller.get();
        assertEquals("settings", call("getLaunchScreen", null));
        // A later intent replaces the answer, so the newest intent wins.
        controller.newIntent(new Intent().putExtra("open_screen", "dictionary"));
        assertEquals("dictionary", call("getLaunchScreen", null));
    }

    @Test
    public void eachSetterStoresTheSettingGetSettingsReadsAndBroadcasts() throws Exception {
        assertEquals(DEFAULTS, call("getSettings", null));
        Map<String, Object> flipped = flipped(2);
        for (String key : DEFAULTS.keySet()) {
            // The setter name is built from the key: "hapticEnabled" gives "setHapticEnabled".
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            assertEquals(true, call(setter, Map.of("value", flipped.get(key))));
            // Each setting is read back at once, so a setter writing the wrong key fails on that
            // key.
            assertEquals(key, flipped.get(key), ((Map<?, ?>) call("getSettings", null)).get(key));
        }
        assertEquals(flipped, call("getSettings", null));
        // Each of the 11 setters sends exactly one SETTINGS_CHANGED.
        assertEquals(DEFAULTS.size(), sent("SETTINGS_CHANGED"));
    }

    @Test
    public void applySettingsWritesWellTypedKeysClampsTheThemeAndBroadcasts() throws Exception {
        // themeMode 9 is out of range and hapticEnabled gets a string instead of a boolean.
        Map<String, Object> args = flipped(9);
        args.put("hapticEnabled", "no");
        assertEquals(true, call("applySettings", args));
        // The theme is clamped to 2 and the mistyped hapticEnabled is skipped, keeping its default
        // true, while every other key is written; the whole batch sends one broadcast.
        Map<String, Object> expected = flipped(2);
        expected.put("hapticEnabled", true);
        assertEquals(expected, call("getSettings", null));
        assertEquals(1, sent("SETTINGS_CHANGED"));
    }

    @Test
    public void exclusionsAreListedMostUsedFirstThenClearedAndTheKeyboardTold() throws Exception {
        ExclusionStore store = new ExclusionStore(activity);
        // The count-1 row is expected inactive and the count-3 row active, and the list puts the
        // count-3 row first.
        store.entries.put("превет\tпривет", new ExclusionStat(1, 10L, "превет\tпривет", "превет", "привет"));
        store.entries.put("teh\tthe", new ExclusionStat(3, 20L, "teh\tthe", "teh", "the"));
        store.save(true);
        assertEquals(List.of(
                Map.of("originalWord", "teh", "correctedWord", "the", "count", 3, "active", true, "updatedAtMs", 20L),
                Map.of("originalWord", "превет", "correctedWord", "привет", "count", 1, "active", false, "updatedAtMs", 10L)),
                call("getAutoCorrectExclusions", null));
        assertEquals(true, call("clearAutoCorrectExclusions", null));
        assertEquals(1, sent("USER_DATA_CHANGED"));
        assertEquals(List.of(), call("getAutoCorrectExclusions", null));
        // A fresh store reading prefs is empty too, so clearing reached storage and not only the
        // activity's copy.
        assertTrue(new ExclusionStore(activity).entries.isEmpty());
    }

    @Test
    public void learnedDataIsReadAndCounted() throws Exception {
        seedStores();
        // The word is reported in its stored display form "Кофе", not its key.
        assertEquals(List.of(Map.of("word", "Кофе", "count", 4, "updatedAtMs", 11L)), call("getLearnedSuggestionWords", null));
        // previousWords lists context oldest first, so the trigram gives я before пью; the bigram
        // and trigram count as two transitions below.
        assertEquals(List.of(
                Map.of("previousWords", List.of("пью"), "nextWord", "Кофе", "count", 6, "updatedAtMs", 12L),
                Map.of("previousWords", List.of("я", "пью"), "nextWord", "Кофе", "count", 5, "updatedAtMs", 13L)),
                call("getLearnedSuggestionTransitions", null));
        assertEquals(List.of(Map.of("word", "Кот", "createdAtMs", 14L)), call("getPersonalDictionaryWords", null));
        assertEquals(List.of(Map.of("language", "en", "previousWords", List.of("hello"), "nextWord", "World", "count", 3,
                "lastUsedAtMs", 15L)), call("getDefaultSuggestionTransitionUsages", null));
        assertEquals(List.of(Map.of("emojiId", "emoji_000", "emoji", "\ud83d\ude00", "count", 2, "lastUsedAtMs", 16L)),
                call("getEmojiUsages", null));
        assertEquals(Map.of("autoCorrectExclusions", 1, "personalDictionaryWords", 1, "learnedSuggestionWords", 1,
                "learnedSuggestionTransitions", 2, "defaultSuggestionTransitionUsages", 1, "emojiUsages", 1),
                call("getUserDataCounts", null));
    }

    @Test
    public void replaceSyncedUserDataReplacesEveryStoreAndBroadcasts() throws Exception {
        seedStores();
        Map<String, List<Map<String, Object>>> synced = Map.of(
                "autoCorrectExclusions", List.of(Map.of("originalWord", "превет", "correctedWord", "привет", "count", 2,
                        "active", true, "updatedAtMs", 21L)),
                "personalDictionaryWords", List.of(Map.of("word", "Пёс", "createdAtMs", 22L)),
                "learnedSuggestionWords", List.of(Map.of("word", "чай", "count", 7, "updatedAtMs", 23L)),
                "learnedSuggestionTransitions", List.of(Map.of("previousWords", List.of("ты", "любишь"), "nextWord", "чай",
                        "count", 8, "updatedAtMs", 24L)),
                "defaultSuggestionTransitionUsages", List.of(Map.of("language", "ru", "previousWords", List.of("я", "пью"),
                        "nextWord", "Чай", "count", 9, "lastUsedAtMs", 25L)),
                "emojiUsages", List.of(Map.of("emojiId", "emoji_001", "emoji", "\ud83d\ude01", "count", 10, "lastUsedAtMs", 26L)));
        // Every seeded row is gone afterwards, since each list read back equals the synced one
        // exactly, and the whole replace sends one USER_DATA_CHANGED.
        assertEquals(true, call("replaceSyncedUserData", synced));
        assertEquals(1, sent("USER_DATA_CHANGED"));
        assertEquals(synced.get("autoCorrectExclusions"), call("getAutoCorrectExclusions", null));
        assertEquals(synced.get("personalDictionaryWords"), call("getPersonalDictionaryWords", null));
        assertEquals(synced.get("learnedSuggestionWords"), call("getLearnedSuggestionWords", null));
        assertEquals(synced.get("learnedSuggestionTransitions"), call("getLearnedSuggestionTransitions", null));
        assertEquals(synced.get("defaultSuggestionTransitionUsages"), call("getDefaultSuggestionTransitionUsages", null));
        assertEquals(synced.get("emojiUsages"), call("getEmojiUsages", null));
    }

    @Test
    public void replaceSyncedUserDataDropsMalformedRowsAndDefaultsMissingFields() throws Exception {
        // Each list mixes rows that should vanish with one valid row per store: rows that are not
        // maps, lack a required field, hold a non-string where a word goes, or carry words such as
        // "Ёж"/"еж", "123" or "42".
        Map<String, Object> synced = Map.of(
                "autoCorrectExclusions", List.of("row", Map.of("originalWord", "teh"), Map.of("originalWord", "Ёж", "correctedWord", "еж"),
                        Map.of("originalWord", "123", "correctedWord", "the"), Map.of("originalWord", "teh", "correctedWord", "the")),
                "personalDictionaryWords", List.of(Map.of("word", 5), Map.of("word", "42"), Map.of("word", "Кот")),
                "learnedSuggestionWords", List.of(Map.of("count", 2), Map.of("word", "кофе")),
                "learnedSuggestionTransitions", List.of(Map.of("previousWords", List.of("я")), Map.of("nextWord", "кофе"),
                        Map.of("previousWords", List.of("я", 7, "пью"), "nextWord", "кофе")),
                "defaultSuggestionTransitionUsages", List.of(Map.of("language", "de", "previousWords", List.of("a"), "nextWord", "b"),
                        Map.of("language", "en", "previousWords", List.of(), "nextWord", "b"),
                        Map.of("language", " EN ", "previousWords", List.of("x", "A", "Good"), "nextWord", "Day")),
                "emojiUsages", List.of(Map.of("emoji", "x"), Map.of("emojiId", "emoji_999"), Map.of("emojiId", "emoji_002")));
        assertEquals(true, call("replaceSyncedUserData", synced));
        // Missing fields default to count 1, inactive and time 0.
        assertEquals(List.of(Map.of("originalWord", "teh", "correctedWord", "the", "count", 1, "active", false, "updatedAtMs", 0L)),
                call("getAutoCorrectExclusions", null));
        assertEquals(List.of(Map.of("word", "Кот", "createdAtMs", 0L)), call("getPersonalDictionaryWords", null));
        assertEquals(List.of(Map.of("word", "кофе", "count", 1, "updatedAtMs", 0L)), call("getLearnedSuggestionWords", null));
        // The non-string 7 inside previousWords is dropped, leaving я and пью.
        assertEquals(List.of(Map.of("previousWords", List.of("я", "пью"), "nextWord", "кофе", "count", 1, "updatedAtMs", 0L)),
                call("getLearnedSuggestionTransitions", null));
        // The "de" row and the row with no previous words are dropped; " EN " becomes "en" and of
        // three previous words only the last two are kept, lowercased, while nextWord "Day" keeps
        // its case.
        assertEquals(List.of(Map.of("language", "en", "previousWords", List.of("a", "good"), "nextWord", "Day", "count", 1,
                "lastUsedAtMs", 0L)), call("getDefaultSuggestionTransitionUsages", null));
        // Rows without an id or with the unknown emoji_999 are dropped; emoji_002 gets its emoji
        // from the id.
        assertEquals(List.of(Map.of("emojiId", "emoji_002", "emoji", "\ud83d\ude02", "count", 1, "lastUsedAtMs", 0L)),
                call("getEmojiUsages", null));
        assertEquals(Map.of("autoCorrectExclusions", 1, "personalDictionaryWords", 1, "learnedSuggestionWords", 1,
                "learnedSuggestionTransitions", 1, "defaultSuggestionTransitionUsages", 1, "emojiUsages", 1),
                call("getUserDataCounts", null));
    }

    @Test
    public void installWritesACheckedFileAndMakesItsVersionActive() throws Exception {
        // No version is active before any install.
        assertNull(call("getActiveSuggestionDictionaryVersion", null));
        assertEquals(true, call("installSuggestionDictionary", Map.of("version", "v2", "files", List.of(file(BYTES.length, SHA)))));
        assertEquals("v2", call("getActiveSuggestionDictionaryVersion", null));
        // Files land under rootDir in a directory named by the version.
        File dir = new File(new DictionaryFiles(activity).rootDir, "v2");
        assertArrayEquals(BYTES, Files.readAllBytes(new File(dir, "next_en.txt").toPath()));
        assertEquals(1, sent("SUGGESTION_DICTIONARY_UPDATED"));
    }

    @Test
    public void installRejectsASetWithABadFileAndWritesNothing() throws Exception {
        // Swapping every 'f' for 'e' gives a hash that no longer matches BYTES.
        String wrongSha = SHA.replace('f', 'e');
        // The first file is valid but the second is not, and the whole set is refused, so
        // next_en.txt is not written either.
        assertEquals(false, call("installSuggestionDictionary", Map.of("version", "v3",
                "files", List.of(file(BYTES.length, SHA), Map.of("name", "next_ru.txt", "size", BYTES.length, "sha256", wrongSha, "bytes", BYTES)))));
        // A declared size one byte over the real length is refused as well.
        assertEquals(false, call("installSuggestionDictionary", Map.of("version", "v3", "files", List.of(file(BYTES.length + 1, SHA)))));
        assertNull(call("getActiveSuggestionDictionaryVersion", null));
        assertFalse(new File(new DictionaryFiles(activity).rootDir, "v3/next_en.txt").exists());
        assertEquals(0, sent("SUGGESTION_DICTIONARY_UPDATED"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Called directly because call asserts success and would fail on a not-implemented reply.
        assertTrue(activity.messenger.call("swipekeys/keyboard", "noSuchMethod", null).notImplemented);
    }

    @Test
    public void parseDownloadedFileRejectsAMissingOrMistypedEntry() {
        Map<String, Object> good = file(BYTES.length, SHA);
        assertNotNull(MainActivity.parseDownloadedFile(good));
        // A non-map argument yields null.
        assertNull(MainActivity.parseDownloadedFile(List.of(good)));
        for (String key : good.keySet()) {
            Map<String, Object> bad = new HashMap<>(good);
            bad.remove(key);
            // Each of name, size, sha256 and bytes is required: removing it, or replacing it with
            // a list, gives null.
            assertNull(key, MainActivity.parseDownloadedFile(bad));
            bad.put(key, List.of());
            assertNull(key, MainActivity.parseDownloadedFile(bad));
        }
    }

    @Test
    public void coerceThemeModeClampsIntoRange() {
        // The second argument acts as the upper bound: -1 clamps to 0, 1 stays, 5 clamps to 2.
        assertEquals(0, SettingsPrefs.coerceThemeMode(-1, 2));
        assertEquals(1, SettingsPrefs.coerceThemeMode(1, 2));
        assertEquals(2, SettingsPrefs.coerceThemeMode(5, 2));
    }
}
