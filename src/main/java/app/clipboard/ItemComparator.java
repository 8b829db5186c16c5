/*
 * One Comparator class serves many list types. kind decides which element type the arguments are
 * cast to and which numeric field is compared. A comparator must only sort lists of the matching
 * type, or compare throws ClassCastException. Reversed order comes from comparing the second
 * argument against the first, not from negating the result.
 */
package app.clipboard;

import app.autocorrect.CorrectionStat;
import app.autocorrect.DictionaryWordStat;
import app.autocorrect.ExclusionStat;
import app.autocorrect.TransitionStat;
import app.autocorrect.UsageStat;
import app.autocorrect.WordCount;
import app.autocorrect.WordStat;
import app.emoji.usage.UsageEntry;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Sorts history items and stats in descending order of the key picked by kind; the last kind sorts ascending.
public final class ItemComparator implements Comparator {
    /**
     * 0 and 1 sort clipboard items by updatedAtMs, and 2 sorts candidates by score. 3 and 4 sort
     * usage entries by lastUsedAtMs and by count. 5, 7, 9 and 10 sort their stats by count, 6
     * sorts corrections by weighted count and 8 sorts dictionary words by createdAtMs. Any other
     * value sorts word counts.
     */
    public final int kind;

    public ItemComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object o, Object o2) {
        switch (this.kind) {
            case 0 -> {
                ClipboardHistoryItem clipboardHistoryItem = (ClipboardHistoryItem) o2;
                ClipboardHistoryItem clipboardHistoryItem2 = (ClipboardHistoryItem) o;

                long j = clipboardHistoryItem.updatedAtMs;
                long j2 = clipboardHistoryItem2.updatedAtMs;

                // Passing o2 first reverses the order. With times 100 and 200, compareValues(200,
                // 100) is positive, so the item at 200 comes first.
                return ComparisonsKt.compareValues(j, j2);
            }
            case 1 -> {
                ClipboardHistoryItem clipboardHistoryItem3 = (ClipboardHistoryItem) o2;
                ClipboardHistoryItem clipboardHistoryItem4 = (ClipboardHistoryItem) o;
                return ComparisonsKt.compareValues(clipboardHistoryItem3.updatedAtMs, clipboardHistoryItem4.updatedAtMs);
            }
            case 2 -> {
                ScoredAutoCorrectCandidate scoredAutoCorrectCandidate = (ScoredAutoCorrectCandidate) o2;
                ScoredAutoCorrectCandidate scoredAutoCorrectCandidate2 = (ScoredAutoCorrectCandidate) o;
                return ComparisonsKt.compareValues(scoredAutoCorrectCandidate.score, scoredAutoCorrectCandidate2.score);
            }
            case 3 -> {
                UsageEntry usageEntry = (UsageEntry) o2;
                UsageEntry usageEntry2 = (UsageEntry) o;
                return ComparisonsKt.compareValues(usageEntry.lastUsedAtMs, usageEntry2.lastUsedAtMs);
            }
            case 4 -> {
                UsageEntry usageEntry3 = (UsageEntry) o2;
                UsageEntry usageEntry4 = (UsageEntry) o;
                return ComparisonsKt.compareValues(usageEntry3.count, usageEntry4.count);
            }
            case 5 -> {
                ExclusionStat exclusionStat = (ExclusionStat) o2;
                ExclusionStat exclusionStat2 = (ExclusionStat) o;
                return ComparisonsKt.compareValues(exclusionStat.count, exclusionStat2.count);
            }
            case 6 -> {
                CorrectionStat correctionStat = (CorrectionStat) o2;

                // A selection weighs twice as much as an acceptance. 3 selections and 1 acceptance
                // score 7, which ranks ahead of 0 selections and 6 acceptances at 6.
                Integer weight = correctionStat.selectedCount * 2 + correctionStat.acceptedCount;

                CorrectionStat correctionStat2 = (CorrectionStat) o;
                return ComparisonsKt.compareValues(weight, correctionStat2.selectedCount * 2 + correctionStat2.acceptedCount);
            }
            case 7 -> {
                UsageStat usageStat = (UsageStat) o2;
                UsageStat usageStat2 = (UsageStat) o;
                return ComparisonsKt.compareValues(usageStat.count, usageStat2.count);
            }
            case 8 -> {
                DictionaryWordStat dictionaryWordStat = (DictionaryWordStat) o2;
                DictionaryWordStat dictionaryWordStat2 = (DictionaryWordStat) o;
                // Newest dictionary words sort first.
                return ComparisonsKt.compareValues(dictionaryWordStat.createdAtMs, dictionaryWordStat2.createdAtMs);
            }
            case 9 -> {
                TransitionStat transitionStat = (TransitionStat) o2;
                TransitionStat transitionStat2 = (TransitionStat) o;
                return ComparisonsKt.compareValues(transitionStat.count, transitionStat2.count);
            }
            case 10 -> {
                WordStat wordStat = (WordStat) o2;
                WordStat wordStat2 = (WordStat) o;
                return ComparisonsKt.compareValues(wordStat.count, wordStat2.count);
            }
            default -> {
                // Only this kind takes o first, so word counts sort ascending, with 2 before 5.
                WordCount wordCount = (WordCount) o;
                WordCount wordCount2 = (WordCount) o2;
                return ComparisonsKt.compareValues(wordCount.count, wordCount2.count);
            }
        }
    }
}
