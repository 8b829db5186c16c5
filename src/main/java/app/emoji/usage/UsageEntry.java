/*
 * Immutable usage record that RecentStore keeps in usageById and serialises: emoji id, emoji, use
 * count and last-use time in milliseconds. equals and hashCode cover all four fields, so an entry
 * with a changed count or time is unequal to the old one.
 */
package app.emoji.usage;

import kotlin.jvm.internal.Intrinsics;

import app.util.HashCodes;

public final class UsageEntry {
   public final String emojiId;
   public final String emoji;
   public final int count;
   public final long lastUsedAtMs;

   /**
    * Rejects null strings but checks no ranges; RecentStore.loadUsage clamps count to at least 1
    * and time to at least 0 before calling it.
    */
   public UsageEntry(int count, long lastUsedAtMs, String emojiId, String emoji) {
      Intrinsics.checkNotNullParameter(emojiId, "emojiId");
      Intrinsics.checkNotNullParameter(emoji, "emoji");
      this.emojiId = emojiId;
      this.emoji = emoji;
      this.count = count;
      this.lastUsedAtMs = lastUsedAtMs;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof UsageEntry)) {
         return false;
      } else {
         UsageEntry that = (UsageEntry)other;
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
      int result = this.emojiId.hashCode() * 31;
      result = HashCodes.combine(this.emoji, result, 31);
      result = HashCodes.combineInt(this.count, result, 31);
      // The timestamp hash is added last without a multiply, the same scheme EmojiUsageEntry uses.
      return java.lang.Long.hashCode(this.lastUsedAtMs) + result;
   }

   @Override
   public final String toString() {
      return "EmojiStat(emojiId="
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
