/*
 * Immutable pair of an emoji id and its emoji string; SymbolTable builds one per list position and
 * derives both of its lookup maps from these items. Equality and hashing cover both fields, so two
 * items match only when id and emoji both match.
 */
package app.emoji.usage;

import kotlin.jvm.internal.Intrinsics;

public final class EmojiItem {
   public final String id;
   public final String emoji;

   public EmojiItem(String id, String emoji) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(emoji, "emoji");
      this.id = id;
      this.emoji = emoji;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof EmojiItem)) {
         return false;
      } else {
         EmojiItem that = (EmojiItem)other;
         if(!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if(!Intrinsics.areEqual(this.emoji, that.emoji)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // The constructor rejects null for both fields, so their hashCode can be called here without
      // a null guard, unlike in ImportEntry.
      return this.id.hashCode() * 31 + this.emoji.hashCode();
   }

   @Override
   public final String toString() {
      return "EmojiItem(id=" + this.id + ", emoji=" + this.emoji + ")";
   }
}
