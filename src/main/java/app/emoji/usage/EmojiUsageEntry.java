/*
 * Immutable record of one emoji's usage: its id, the emoji, a use count and the last-use time in
 * milliseconds. It has the same four fields and the same null checks as UsageEntry, and differs
 * only in its type and its toString label. equals and hashCode compare every field, so two entries
 * for the same emoji with different counts are unequal.
 */
package app.emoji.usage;

import kotlin.jvm.internal.Intrinsics;

import app.util.HashCodes;

public final class EmojiUsageEntry {
   public final String emojiId;
   public final String emoji;
   public final int count;
   public final long lastUsedAtMs;

   /**
    * Count and timestamp come before the two strings, and swapping the strings would still
    * compile, so callers must keep emojiId before emoji. No range check is made on count or time.
    */
   public EmojiUsageEntry(int count, long lastUsedAtMs, String emojiId, String emoji) {
      Intrinsics.checkNotNullParameter(emojiId, "emojiId");
      Intrinsics.checkNotNullParameter(emoji, "emoji");
      this.emojiId = emojiId;
      this.emoji = emoji;
      this.count = count;
      this.lastUsedAtMs = lastUsedAtMs;
   }

   public final long getLastUsedAtMs() {
      return this.lastUsedAtMs;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof EmojiUsageEntry)) {
         return false;
      } else {
         EmojiUsageEntry that = (EmojiUsageEntry)other;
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
      // Fields are folded in the order equals checks them, starting from the emojiId hash times
      // 31, and the Long hash of the timestamp is added last without a further multiply.
      int result = this.emojiId.hashCode() * 31;
      result = HashCodes.combine(this.emoji, result, 31);
      result = HashCodes.combineInt(this.count, result, 31);
      return java.lang.Long.hashCode(this.lastUsedAtMs) + result;
   }

   @Override
   public final String toString() {
      return "Entry(emojiId="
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
