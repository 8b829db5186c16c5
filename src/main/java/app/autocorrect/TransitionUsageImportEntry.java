/*
 * Value record for one imported transition usage: language, preceding words, next word, count and
 * last-use time, printed by toString as "ImportEntry(...)". The instanceof check means it never
 * equals a SuggestionEntry, even though both compute the same hash for the same field values.
 */
package app.autocorrect;

import java.util.List;

import app.util.HashCodes;

/**
 * Same fields and equality as SuggestionEntry, but previousWords may be any list.
 */
public final class TransitionUsageImportEntry {
   public final int count;
   public final String language;
   public final long lastUsedAtMs;
   public final String nextWord;
   public final List<String> previousWords;

   public TransitionUsageImportEntry(String language, List<String> previousWords, String nextWord, int count, long lastUsedAtMs) {
      this.language = language;
      this.previousWords = previousWords;
      this.nextWord = nextWord;
      this.count = count;
      this.lastUsedAtMs = lastUsedAtMs;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof TransitionUsageImportEntry) {
            TransitionUsageImportEntry entry = (TransitionUsageImportEntry)other;
            // List.equals compares by content, so two different List implementations with the same
            // words in the same order are equal here.
            if (this.language.equals(entry.language) && this.previousWords.equals(entry.previousWords) && this.nextWord.equals(entry.nextWord) && this.count == entry.count && this.lastUsedAtMs == entry.lastUsedAtMs) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      int languageHash = this.language.hashCode();
      // List.hashCode is content-based, which keeps the hash consistent with the content-based
      // equality above.
      return Long.hashCode(this.lastUsedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.nextWord, (languageHash * 31 + this.previousWords.hashCode()) * 31, 31), 31);
   }

   public String toString() {
      return "ImportEntry(language=" + this.language + ", previousWords=" + this.previousWords + ", nextWord=" + this.nextWord + ", count=" + this.count + ", lastUsedAtMs=" + this.lastUsedAtMs + ")";
   }
}
