/*
 * Serves keyboard suggestions for Russian and English from per-language indexes and word lookups.
 * Each index is built from two word-list files merged by loadLists, which prefers a complete
 * external dictionary directory and otherwise falls back to the bundled assets. Indexes are
 * created on first use through double-checked locking on lock, or replaced together by
 * initIndexes. findCorrection consults an index's inflections, and isKnownWord consults lazily
 * loaded word lookups. The static helpers normalise words, match case and fill suggestion lists
 * whose duplicates callers track through a shared seen set.
 */
package app.autocorrect;

import android.content.Context;

import app.keyboard.Language;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * Provides next-word and completion suggestions and tap-to-correct hints.
 *
 * Next-word lists are read from the "suggestions" files; two files per language are merged.
 */
public final class SuggestionEngine {

    /**
     * Caps the next-word chips: addNextWords stops once out holds this many, while addCompletions
     * takes its cap from the caller instead.
     */
    private static final int MAX_SUGGESTIONS = 5;
    /**
     * Used for Russian lower-casing, title-casing and normalisation, while every other language
     * gets Locale.ENGLISH through localeFor.
     */
    public static final Locale RU_LOCALE = Locale.forLanguageTag("ru");

    // Indexes are built lazily on first use; initIndexes() builds both at once.
    public volatile SuggestionIndex ruIndex;
    /**
     * Volatile so the unlocked first read in the getters sees an index that another thread has
     * fully published.
     */
    public volatile SuggestionIndex enIndex;
    public final Context context;
    /**
     * Each lookup is built by DictionaryLoader with a selector from 0 to 3 on its first getValue
     * call. isKnownWord reads the extra lookups only after a miss in the main one.
     */
    public final Lazy ruWords;
    public final Lazy enWords;
    public final Lazy ruExtraWords;
    public final Lazy enExtraWords;
    /**
     * Locates the optional external dictionary directory that loadLists prefers over the assets.
     */
    public final DictionaryFiles dictionaryFiles;
    /**
     * Guards the creation and the replacement of ruIndex and enIndex.
     */
    public final Object lock;

    public SuggestionEngine(Context context) {
        this.context = context;
        ruWords = LazyKt.lazy(new DictionaryLoader(this, 0));
        enWords = LazyKt.lazy(new DictionaryLoader(this, 1));
        ruExtraWords = LazyKt.lazy(new DictionaryLoader(this, 2));
        enExtraWords = LazyKt.lazy(new DictionaryLoader(this, 3));
        this.dictionaryFiles = new DictionaryFiles(context);
        lock = new Object();
    }

    /**
     * Adds candidates that extend {@code prefix} (but are not equal to it) as completions, cased
     * like {@code typedWord}, until {@code out} holds {@code limit} entries.
     */
    public static void addCompletions(List list, String typedWord, String prefix, Locale locale,
                                      ArrayList out, HashSet seen, int limit) {
        // prefix is compared case-sensitively against the normalised candidate, so callers must
        // pass it already normalised. For example, with typed "Hel" and prefix "hel", "hel" is
        // skipped as equal and "hello" matches and becomes "Hello" through matchCase.
        for (String candidate : (List<String>) list) {
            String key = normalize(candidate, locale);
            if (key.equals(prefix) || !StringsKt.startsWith(key, prefix, false)) {
                continue;
            }
            String lower = candidate.toLowerCase(locale);
            String cased = matchCase(typedWord, lower, locale);
            // seen is shared with the caller, so a word already offered elsewhere in the same list
            // is not repeated. The check uses the cased form normalised again.
            if (!seen.add(normalize(cased, locale))) {
                continue;
            }
            out.add(new Suggestion(cased, SuggestionKind.COMPLETION, null, null));
            // Checked after each add, so the loop ends as soon as the list reaches limit entries.
            if (out.size() == limit) {
                break;
            }
        }
    }

    /** Adds next-word chips, skipping duplicates, optionally capitalising the first letter; max 5. */
    public static void addNextWords(List list, Locale locale, boolean capitalize, ArrayList out,
                                    HashSet seen) {
        for (String word : (List<String>) list) {
            String key = normalize(word, locale);
            // Empty keys are dropped, and the duplicate test uses the normalised word before
            // capitalisation, so "Hello" and "hello" count once.
            if (key.length() < 1 || !seen.add(key)) {
                continue;
            }
            if (capitalize && word.length() > 0) {
                // Only the first character is title-cased, so "привет" becomes "Привет" and the
                // rest is left as given.
                word = String.valueOf(CharsKt.titlecase(word.charAt(0), locale)) + word.substring(1);
            }
            out.add(new Suggestion(word, SuggestionKind.NEXT_WORD, null, null));
            // out may already hold completions, and the count covers all entries, so the loop
            // stops when the total reaches five.
            if (out.size() == MAX_SUGGESTIONS) {
                break;
            }
        }
    }

    /**
     * Russian maps to its own locale, and any other language falls back to English.
     */
    public static Locale localeFor(Language lang) {
        if (lang == Language.RU) {
            return RU_LOCALE;
        }
        return Locale.ENGLISH;
    }

    /**
     * Gives {@code word} the casing of {@code typed}: all capitals when every letter of
     * {@code typed} (more than one) is upper case, a capital first letter when {@code typed}
     * starts with one, otherwise unchanged.
     */
    public static String matchCase(String typed, String word, Locale locale) {
        // Only the letters of typed decide the all-caps case, so "U.S" counts as the two letters
        // "US" and gives an all-caps result.
        StringBuilder builder = new StringBuilder();
        int length = typed.length();
        for (int i = 0; i < length; i++) {
            char ch = typed.charAt(i);
            if (Character.isLetter(ch)) {
                builder.append(ch);
            }
        }
        String letters = builder.toString();
        // A single letter never triggers all-caps: typed "I" falls through to the first-character
        // test, which title-cases only the first letter.
        if (letters.length() > 1) {
            boolean allUpper = true;
            for (int i = 0; i < letters.length(); i++) {
                if (!Character.isUpperCase(letters.charAt(i))) {
                    allUpper = false;
                    break;
                }
            }
            if (allUpper) {
                return word.toUpperCase(locale);
            }
        }
        // This test looks at the raw first character rather than the first letter, so typed
        // "'Hello" leaves word unchanged. An empty typed also leaves it unchanged.
        Character first = typed.length() == 0 ? null : typed.charAt(0);
        if (first != null && Character.isUpperCase(first.charValue()) && word.length() > 0) {
            return String.valueOf(CharsKt.titlecase(word.charAt(0), locale)) + word.substring(1);
        }
        return word;
    }

    /** Lower-cases a word and folds ё into е. */
    public static String normalize(String word, Locale locale) {
        // The fold runs after lower-casing, so a capital Ё is covered too: "Ёж" becomes "еж".
        return word.toLowerCase(locale).replace('\u0451', '\u0435');
    }

    /**
     * Returns a correction when the index lists {@code typedWord} under the context word taken
     * from {@code candidates}, otherwise null.
     */
    public final Correction findCorrection(Language lang, List<String> candidates, String typedWord) {
        // Only the last candidate is used as the context key. An empty list or a blank candidate
        // gives an empty key and therefore null.
        Locale locale = localeFor(lang);
        String rawCandidate = CollectionsKt.lastOrNull(candidates);
        String candidate = rawCandidate != null ? StringsKt.trim(rawCandidate).toString() : null;
        String key = normalize(candidate == null ? "" : candidate, locale);
        String word = normalize(StringsKt.trim(typedWord).toString(), locale);
        if (key.length() != 0 && word.length() != 0) {
            // Ordinal 0 selects the Russian index and 1 the English one, and any other ordinal
            // throws NoWhenBranchMatchedException. The chosen index may be built here on first
            // use, which reads the word files.
            int ordinal = lang.ordinal();
            SuggestionIndex idx;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw new NoWhenBranchMatchedException();
                }
                idx = getEnIndex();
            } else {
                idx = getRuIndex();
            }
            // A key absent from inflections is treated as an empty set, and the match needs the
            // normalised typed word itself. For example, key "go" with forms {"went"} and typed
            // "Went" returns a Correction carrying "en", ["go"] and "went".
            Set forms = idx.inflections.get(key);
            if ((forms == null ? EmptySet.INSTANCE : forms).contains(word)) {
                return new Correction(lang == Language.RU ? "ru" : "en", CollectionsKt.listOf(key), word);
            }
        }
        return null;
    }

    /**
     * The unlocked volatile read serves the common case, and the second read inside lock keeps two
     * threads from building the index twice. The extra list is passed before the main one, so its
     * keys and spellings come first after merging.
     */
    public final SuggestionIndex getEnIndex() {
        SuggestionIndex index = enIndex;
        if (index == null) {
            synchronized (lock) {
                index = enIndex;
                if (index == null) {
                    LinkedHashMap lists = loadLists("suggestions/next_extra_en.txt", "suggestions/next_en.txt");
                    index = new SuggestionIndex(this, lists, Locale.ENGLISH);
                    enIndex = index;
                }
            }
        }
        return index;
    }

    /** True when the trimmed, normalised word is in the main or the extra word list of the language. */
    public final boolean isKnownWord(Language lang, String rawWord) {
        // A blank word returns false before any word lookup is loaded.
        String word = normalize(StringsKt.trim(rawWord).toString(), localeFor(lang));
        if (word.length() == 0) {
            return false;
        }
        int ordinal = lang.ordinal();
        boolean known;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            known = ((WordLookup) enWords.getValue()).contains(word);
        } else {
            known = ((WordLookup) ruWords.getValue()).contains(word);
        }
        // The extra lookup is forced only when the main one misses, so it may never be loaded at
        // all.
        if (!known) {
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw new NoWhenBranchMatchedException();
                }
                known = ((WordLookup) enExtraWords.getValue()).contains(word);
            } else {
                known = ((WordLookup) ruExtraWords.getValue()).contains(word);
            }
        }
        return known;
    }

    /**
     * Reads the given lists and merges them by key. External copies are used only when every one
     * of them could be read; otherwise all lists are read from the assets. Each merged list keeps
     * the first spelling of every word, ignoring case.
     */
    public final LinkedHashMap loadLists(String... assets) {
        LinkedHashMap merged = new LinkedHashMap<>();
        ArrayList external = new ArrayList<>(assets.length);
        for (String asset : assets) {
            String name = asset;
            // Takes the file name after the last slash, so "suggestions/next_en.txt" gives
            // "next_en.txt", which is then matched against the names the dictionary directory may
            // hold.
            int lastSlash = name.lastIndexOf('/', StringsKt.getLastIndex(name));
            if (lastSlash != -1) {
                name = name.substring(lastSlash + 1, name.length());
            }
            File file = null;
            // A name not in FILE_NAMES, or the lack of an active directory, leaves file null and
            // so forces the asset path below.
            if (DictionaryFiles.FILE_NAMES.contains(name)) {
                String dirName = dictionaryFiles.activeDirName();
                if (dirName != null) {
                    File dir = new File(dictionaryFiles.rootDir, dirName);
                    // The external copy counts only when all known files are present.
                    boolean complete = true;
                    for (String required : DictionaryFiles.FILE_NAMES) {
                        if (!new File(dir, required).isFile()) {
                            complete = false;
                            break;
                        }
                    }
                    if (complete) {
                        file = new File(dir, name);
                        if (file.isFile()) {
                            long length = file.length();
                            // Only non-empty files of at most 2 MiB are read.
                            if (1L > length || length >= 2097153L) {
                                file = null;
                            }
                        } else {
                            file = null;
                        }
                    }
                }
            }
            List lists = null;
            if (file != null) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 8192)) {
                    // The sequence is consumed inside the try, so parsing ends before the reader
                    // is closed. Any failure, including a parse error, marks this entry unusable
                    // with null.
                    lists = parseWordLists(TextStreamsKt.lineSequence(reader));
                } catch (Throwable e) {
                    lists = null;
                }
            }
            // external keeps one slot per asset, in argument order, holding null where the
            // external copy is missing, outside the size bounds or unreadable.
            external.add(lists);
        }
        ArrayList sources = null;
        // The first null slot switches every list to the assets, so external and bundled lists are
        // never mixed. An unreadable asset contributes an empty list instead of failing.
        for (Object lists : external) {
            if (lists != null) {
                continue;
            }
            sources = new ArrayList<>(assets.length);
            for (String asset : assets) {
                List fromAsset;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8), 8192)) {
                    fromAsset = parseWordLists(TextStreamsKt.lineSequence(reader));
                } catch (Throwable e) {
                    fromAsset = EmptyList.INSTANCE;
                }
                sources.add(fromAsset);
            }
            break;
        }
        // Reached only when every slot was filled. With no assets at all, both lists are empty and
        // the result is an empty map.
        if (sources == null) {
            sources = new ArrayList<>();
            for (Object lists : external) {
                if (lists != null) {
                    sources.add(lists);
                }
            }
        }
        // Words for the same key are appended in source order, and the map keeps the order in
        // which keys were first seen.
        for (Object source : sources) {
            for (Pair pair : (List<Pair>) source) {
                String key = (String) pair.getFirst();
                List words = (List) pair.getSecond();
                Object target = merged.get(key);
                if (target == null) {
                    target = new ArrayList<>();
                    merged.put(key, target);
                }
                ((List) target).addAll(words);
            }
        }
        // Deduplication lower-cases with Locale.ROOT and does not fold ё, so "Hello", "hello",
        // "World" keeps "Hello" and "World", while "ёж" and "еж" both stay.
        LinkedHashMap uniq = new LinkedHashMap<>(MapsKt.mapCapacity(merged.size()));
        for (Map.Entry entry : (Set<Map.Entry>) merged.entrySet()) {
            HashSet seen = new HashSet<>();
            ArrayList kept = new ArrayList<>();
            for (Object word : (List) entry.getValue()) {
                String lower = ((String) word).toLowerCase(Locale.ROOT);
                if (seen.add(lower)) {
                    kept.add(word);
                }
            }
            uniq.put(entry.getKey(), kept);
        }
        return uniq;
    }

    /** Reads an asset line by line; an unreadable asset gives an empty list. */
    public final List readAssetWords(String asset) {
        List words;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8), 8192)) {
            // Each line is mapped and then filtered, and the result is collected into a list while
            // the reader is still open. try-with-resources closes the stream on success and on
            // failure.
            Sequence mapped = SequencesKt.map(TextStreamsKt.lineSequence(reader), new SequenceOperation(14));
            words = SequencesKt.toList(SequencesKt.filter(mapped, new SequenceOperation(15)));
        } catch (Throwable e) {
            words = EmptyList.INSTANCE;
        }
        return words;
    }

    /**
     * Lines are mapped, filtered and turned into pairs by a step that receives this engine, and
     * pairs matching a final test are dropped. loadLists reads each result as a key with its word
     * list. The sequence is lazy, so callers must collect it before closing its source, as toList
     * does here.
     */
    public final List parseWordLists(Sequence source) {
        Sequence mapped = SequencesKt.map(source, new SequenceOperation(11));
        Sequence filtered = SequencesKt.filter(mapped, new SequenceOperation(12));
        Sequence pairs = SequencesKt.map(filtered, new SequenceOperation(13, this));
        return SequencesKt.toList(SequencesKt.filterNot(pairs, new SequenceOperation(2)));
    }

    /** Builds both indexes now; returns false and keeps the current ones if either list set is empty. */
    public final boolean initIndexes() {
        // Both list sets are read without holding the lock, so slow file reading does not block
        // the getters' locked path.
        LinkedHashMap ruLists = loadLists("suggestions/next_extra_ru.txt", "suggestions/next_ru.txt");
        LinkedHashMap enLists = loadLists("suggestions/next_extra_en.txt", "suggestions/next_en.txt");
        if (ruLists.isEmpty() || enLists.isEmpty()) return false;
        SuggestionIndex ru = new SuggestionIndex(this, ruLists, RU_LOCALE);
        SuggestionIndex en = new SuggestionIndex(this, enLists, Locale.ENGLISH);
        // Storing under lock means a getter already building an index inside the lock finishes
        // first and is then replaced, while a getter that has not yet re-checked sees these new
        // indexes. Readers that skip the lock may briefly see one new index and one old one.
        synchronized (lock) {
            this.ruIndex = ru;
            this.enIndex = en;
        }
        return true;
    }

    /**
     * Uses the same double-checked pattern as getEnIndex, building from the Russian extra list and
     * then the Russian main list.
     */
    public final SuggestionIndex getRuIndex() {
        SuggestionIndex index = ruIndex;
        if (index == null) {
            synchronized (lock) {
                index = ruIndex;
                if (index == null) {
                    index = new SuggestionIndex(this, loadLists("suggestions/next_extra_ru.txt", "suggestions/next_ru.txt"), RU_LOCALE);
                    ruIndex = index;
                }
            }
        }
        return index;
    }
}
