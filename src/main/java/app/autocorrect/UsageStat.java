/*
 * Record of one learned transition held by UsageStore. It stores the language, two normalized
 * previous-word keys, the normalized next key, the next word as displayed, a use count and the
 * last-use time. The language and the three keys are final and form the map key built by
 * UsageStore.buildKey. nextWord, count and lastUsedAtMs can change. Equality and hashing include
 * the mutable fields, so changing them changes the hash. That does not disturb UsageStore's map,
 * which keys the record by its string key instead.
 */
package app.autocorrect;

import kotlin.jvm.internal.Intrinsics;
import app.util.HashCodes;

public final class UsageStat {
   /**
    * Records loaded by UsageStore start at 1 or more, because a stored count is raised to at least
    * 1.
    */
   public int count;
   public final String language;
   public long lastUsedAtMs;
   public final String nextKey;
   /**
    * Keeps the spelling as stored, while nextKey holds the trimmed, lowercased, 'ё'-folded form.
    */
   public String nextWord;
   /**
    * Can be empty: loading requires only previousKey2 and nextKey to be non-empty, and
    * toSuggestionEntries drops empty keys.
    */
   public final String previousKey1;
   public final String previousKey2;

   public UsageStat(String language, String previousKey1, String previousKey2, String nextKey, String nextWord, int count, long lastUsedAtMs) {
      this.language = language;
      this.previousKey1 = previousKey1;
      this.previousKey2 = previousKey2;
      this.nextKey = nextKey;
      this.nextWord = nextWord;
      this.count = count;
      this.lastUsedAtMs = lastUsedAtMs;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof UsageStat)) {
         return false;
      } else {
         UsageStat stat = (UsageStat)other;
         if (!Intrinsics.areEqual(this.language, stat.language)) {
            return false;
         } else if (!Intrinsics.areEqual(this.previousKey1, stat.previousKey1)) {
            return false;
         } else if (!Intrinsics.areEqual(this.previousKey2, stat.previousKey2)) {
            return false;
         } else if (!Intrinsics.areEqual(this.nextKey, stat.nextKey)) {
            return false;
         } else if (!Intrinsics.areEqual(this.nextWord, stat.nextWord)) {
            return false;
         } else if (this.count != stat.count) {
            return false;
         } else {
            return this.lastUsedAtMs == stat.lastUsedAtMs;
         }
      }
   }

   public int hashCode() {
      // Folds the fields in the same order equals compares them, starting from the language hash
      // times 31 and adding the timestamp hash last.
      return Long.hashCode(this.lastUsedAtMs) + HashCodes.combineInt(this.count, HashCodes.combine(this.nextWord, HashCodes.combine(this.nextKey, HashCodes.combine(this.previousKey2, HashCodes.combine(this.previousKey1, this.language.hashCode() * 31, 31), 31), 31), 31), 31);
   }

   public String toString() {
      // Each mutable field is read into a local once, so all three values come from the same read.
      String nextWord = this.nextWord;
      int count = this.count;
      long lastUsedAtMs = this.lastUsedAtMs;
      return "UsageStat(language=" + this.language + ", previousKey1=" + this.previousKey1 + ", previousKey2=" + this.previousKey2 + ", nextKey=" + this.nextKey + ", nextWord=" + nextWord + ", count=" + count + ", lastUsedAtMs=" + lastUsedAtMs + ")";
   }
}
