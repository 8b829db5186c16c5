/*
 * Value record for one next-word suggestion: its language, the preceding words, the next word, its
 * count and when it was last used. UsageStore.toSuggestionEntries builds these from its stored
 * usages. Equality compares all five fields, with previousWords compared by content, and toString
 * prints the record as "Entry(...)".
 */
package app.autocorrect;

import java.util.ArrayList;
import java.util.List;

import app.util.HashCodes;

public final class SuggestionEntry {
   public final int count;
   public final String language;
   public final long lastUsedAtMs;
   public final String nextWord;
   public final ArrayList<String> previousWords;

   public SuggestionEntry(String language, ArrayList<String> previousWords, String nextWord, int count, long lastUsedAtMs) {
      this.language = language;
      this.previousWords = previousWords;
      this.nextWord = nextWord;
      this.count = count;
      this.lastUsedAtMs = lastUsedAtMs;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof SuggestionEntry) {
            SuggestionEntry entry = (SuggestionEntry)other;
            // The fields are dereferenced directly, so language, previousWords and nextWord must
            // be non-null for equals and hashCode not to throw.
            if (this.language.equals(entry.language) && this.previousWords.equals(entry.previousWords) && this.nextWord.equals(entry.nextWord) && this.count == entry.count && this.lastUsedAtMs == entry.lastUsedAtMs) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final int getCount() {
      return this.count;
   }

   public final String getLanguage() {
      return this.language;
   }

   public final long getLastUsedAtMs() {
      return this.lastUsedAtMs;
   }

   public final String getNextWord() {
      return this.nextWord;
   }

   /**
    * Returns the backing list itself, so a change made through it alters this entry's equality and
    * hash.
    */
   public final List<String> getPreviousWords() {
      return this.previousWords;
   }

   public int hashCode() {
      int languageHash = this.language.hashCode();
      // Combines language and list hashes first, then the next word and count through HashCodes,
      // and adds the timestamp hash last; equal lists give equal hashes.
      return Long.hashCode(this.lastUsedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.nextWord, (languageHash * 31 + this.previousWords.hashCode()) * 31, 31), 31);
   }

   public String toString() {
      return "Entry(language=" + this.language + ", previousWords=" + this.previousWords + ", nextWord=" + this.nextWord + ", count=" + this.count + ", lastUsedAtMs=" + this.lastUsedAtMs + ")";
   }
}
