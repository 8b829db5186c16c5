/*
 * Holds one usage record of id, emoji, count and last-use time, with nothing validated. Unlike
 * UsageEntry, its constructor accepts null strings, and equals, hashCode and toString all tolerate
 * them.
 */
package app.emoji.usage;

import kotlin.jvm.internal.Intrinsics;

import app.util.HashCodes;

public final class ImportEntry {
   public final String emojiId;
   public final String emoji;
   public final int count;
   public final long lastUsedAtMs;

   /**
    * No null or range checks: a null id or emoji, a negative count or a negative time is stored as
    * given.
    */
   public ImportEntry(int count, long lastUsedAtMs, String emojiId, String emoji) {
      this.emojiId = emojiId;
      this.emoji = emoji;
      this.count = count;
      this.lastUsedAtMs = lastUsedAtMs;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof ImportEntry)) {
         return false;
      } else {
         ImportEntry that = (ImportEntry)other;
         if(!Intrinsics.areEqual(this.emojiId, that.emojiId)) {
            return false;
         } else if(!Intrinsics.areEqual(this.emoji, that.emoji)) {
            return false;
         } else if(this.count != that.count) {
            return false;
         } else {
            return this.lastUsedAtMs == that.lastUsedAtMs;
         }
      }
   }

   @Override
   public final int hashCode() {
      String emojiId = this.emojiId;
      // A null string contributes 0, so an entry with both strings null reaches the count step
      // with 0 (0 * 31, then (0 + 0) * 31).
      int result = (emojiId == null ? 0 : emojiId.hashCode()) * 31;
      String emoji = this.emoji;
      result = (result + (emoji != null ? emoji.hashCode() : 0)) * 31;
      result = HashCodes.combineInt(this.count, result, 31);
      return java.lang.Long.hashCode(this.lastUsedAtMs) + result;
   }

   @Override
   public final String toString() {
      return "ImportEntry(emojiId="
         + this.emojiId
         + ", emoji="
         + this.emoji
         + ", count="
         + this.count
         + ", lastUsedAtMs="
         + this.lastUsedAtMs
         + ")";
   }
}
