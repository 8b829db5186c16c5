/*
 * Function reference bound to a SwipeImeService that records a chosen word as a usage following
 * its preceding words. It asks the suggestion engine for a correction in Russian and in English.
 * Only when exactly one language returns a correction does it update the matching UsageStat in the
 * usage store, then trim and save the store. The returned Boolean tells whether a single
 * correction was found.
 */
package app.clipboard;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.autocorrect.Correction;
import app.autocorrect.SuggestionEngine;
import app.autocorrect.UsageStat;
import app.autocorrect.UsageStore;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import app.keyboard.Language;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class UserWordRecorder extends FunctionReferenceImpl implements Function3 {
    public UserWordRecorder(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object previousWordList, Object chosenWord, Object boxedCount) {
        // The third argument arrives boxed. The count that gets added is clamped to at least 1, so
        // 0 or -2 adds 1, while 3 adds 3.
        int count = ((Integer) boxedCount).intValue();
        Correction[] corrections = new Correction[2];
        SwipeImeService owner = (SwipeImeService) receiver;
        SuggestionEngine suggestionEngine = owner.getSuggestionEngine();
        corrections[0] = suggestionEngine.findCorrection(Language.RU, (List) previousWordList, (String) chosenWord);
        corrections[1] = suggestionEngine.findCorrection(Language.EN, (List) previousWordList, (String) chosenWord);
        ArrayList found = new ArrayList<>();
        boolean recorded = false;
        // Both languages are always queried, and found keeps only the non-null results.
        for (int i = 0; i < 2; i++) {
            Correction candidate = corrections[i];
            if (candidate != null) {
                found.add(candidate);
            }
        }
        // Only recorded when exactly one language produced a correction.
        Correction correction = (Correction) (found.size() == 1 ? found.get(0) : null);
        if (correction != null) {
            String language = correction.language;
            String word = correction.word;
            UsageStore usageStore = (UsageStore) owner.usageStore.getValue();
            LinkedHashMap usages = usageStore.usages;
            // The context comes from the correction's previousWords, not directly from the list
            // passed in.
            Iterable previousWords = correction.previousWords;
            ArrayList normalizedWords = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(previousWords, 10));
            for (String previousWord : (Iterable<String>) previousWords) {
                normalizedWords.add(UsageStore.normalizeWord(previousWord));
            }
            // Only the last two normalized words form the key; when there is just one, the earlier
            // key is left empty below.
            List lastTwo = CollectionsKt.takeLast(normalizedWords, 2);
            String normalizedNext = UsageStore.normalizeWord(word);
            // With no previous word, or an empty normalized word, nothing is written, yet recorded
            // still becomes true below.
            if (!lastTwo.isEmpty() && normalizedNext.length() != 0) {
                String previousKey1 = lastTwo.size() >= 2 ? (String) lastTwo.get(lastTwo.size() - 2) : "";
                String previousKey2 = (String) CollectionsKt.last(lastTwo);
                // The key is built from the language, both previous keys and the normalized word,
                // so the same word after different context gets its own UsageStat.
                String usageKey = UsageStore.buildKey(language, previousKey1, previousKey2, normalizedNext);
                long currentTimeMillis = System.currentTimeMillis();
                UsageStat usage = (UsageStat) usages.get(usageKey);
                if (usage == null) {
                    usages.put(usageKey, new UsageStat(language, previousKey1, previousKey2, normalizedNext, word, count < 1 ? 1 : count, currentTimeMillis));
                } else {
                    // An existing entry keeps its key but takes the latest raw spelling of the
                    // word, grows its count and refreshes its timestamp.
                    usage.nextWord = word;
                    usage.count += count < 1 ? 1 : count;
                    usage.lastUsedAtMs = currentTimeMillis;
                }
                // Trim and save run after every insert or update made here.
                usageStore.trim();
                usageStore.save(false);
            }
            recorded = true;
        }
        return recorded;
    }
}
