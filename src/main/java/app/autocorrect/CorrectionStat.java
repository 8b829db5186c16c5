/*
 * Immutable record of one learned correction pair: the key it is stored under, the word as typed,
 * the word it was replaced with, how often the correction was selected and accepted, and when it
 * last changed. Equality and hashing cover all six fields, so two records with the same key but
 * different counts or timestamps are unequal.
 */
package app.autocorrect;

import kotlin.jvm.internal.Intrinsics;
import app.util.HashCodes;

public final class CorrectionStat {
   /**
    * In CorrectionStatStore this is the two normalized words joined by a tab, for example
    * "teh\tthe", and it is also the map key the record is stored under.
    */
   public final String key;
   public final String originalWord;
   public final String correctedWord;
   public final int selectedCount;
   public final int acceptedCount;
   public final long updatedAtMs;

   public CorrectionStat(String key, String originalWord, String correctedWord, int selectedCount, int acceptedCount, long updatedAtMs) {
      this.key = key;
      this.originalWord = originalWord;
      this.correctedWord = correctedWord;
      this.selectedCount = selectedCount;
      this.acceptedCount = acceptedCount;
      this.updatedAtMs = updatedAtMs;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CorrectionStat)) {
         return false;
      } else {
         CorrectionStat stat = (CorrectionStat)other;
         // Intrinsics.areEqual treats two nulls as equal, so this comparison does not throw on
         // null fields.
         if (!Intrinsics.areEqual(this.key, stat.key)) {
            return false;
         } else if (!Intrinsics.areEqual(this.originalWord, stat.originalWord)) {
            return false;
         } else if (!Intrinsics.areEqual(this.correctedWord, stat.correctedWord)) {
            return false;
         } else if (this.selectedCount != stat.selectedCount) {
            return false;
         } else if (this.acceptedCount != stat.acceptedCount) {
            return false;
         } else {
            return this.updatedAtMs == stat.updatedAtMs;
         }
      }
   }

   public int hashCode() {
      // Folds the fields in the same order equals compares them: it starts from the key's hash
      // times 31, folds in each later field through HashCodes, and adds the timestamp's hash last.
      return Long.hashCode(this.updatedAtMs) + HashCodes.combineInt(this.acceptedCount, HashCodes.combineInt(this.selectedCount, HashCodes.combine(this.correctedWord, HashCodes.combine(this.originalWord, this.key.hashCode() * 31, 31), 31), 31), 31);
   }

   public String toString() {
      return "CorrectionStat(key=" + this.key + ", originalWord=" + this.originalWord + ", correctedWord=" + this.correctedWord + ", selectedCount=" + this.selectedCount + ", acceptedCount=" + this.acceptedCount + ", updatedAtMs=" + this.updatedAtMs + ")";
   }
}
