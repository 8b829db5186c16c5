/*
 * Builds lookup tables for a fixed list of 72 emoji strings when the class loads. Each list
 * position becomes an EmojiItem whose id is "emoji_" plus the zero-padded index. INDEXED_ITEMS,
 * EMOJI_TO_ID and ID_TO_EMOJI are each built from that list in one pass, so ids stay stable only
 * while the list order does. RecentStore.resolveEmoji reads both maps.
 */
package app.emoji.usage;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class SymbolTable {
   public static final List EMOJIS = CollectionsKt.listOf(
      new String[]{
         "\ud83d\ude00", "\ud83d\ude01", "\ud83d\ude02", "\ud83e\udd23", "\ud83d\ude03", "\ud83d\ude04", "\ud83d\ude05", "\ud83d\ude06", "\ud83d\ude09", "\ud83d\ude0a",
         "\ud83d\ude0b", "\ud83d\ude0e", "\ud83d\ude0d", "\ud83d\ude18", "\ud83e\udd70", "\ud83d\ude17", "\ud83d\ude19", "\ud83d\ude1a", "\ud83d\ude42", "\ud83e\udd17",
         "\ud83e\udd14", "\ud83e\udd28", "\ud83d\ude10", "\ud83d\ude11", "\ud83d\ude36", "\ud83d\ude44", "\ud83d\ude0f", "\ud83d\ude23", "\ud83d\ude25", "\ud83d\ude2e",
         "\ud83e\udd10", "\ud83d\ude2f", "\ud83d\ude2a", "\ud83d\ude2b", "\ud83e\udd71", "\ud83d\ude34", "\ud83d\ude0c", "\ud83d\ude1b", "\ud83d\ude1c", "\ud83d\ude1d",
         "\ud83e\udd24", "\ud83d\ude12", "\ud83d\ude13", "\ud83d\ude14", "\ud83d\ude15", "\ud83d\ude43", "\ud83e\udee0", "\ud83e\udee1", "\ud83e\udd29", "\ud83e\udd73",
         "\ud83d\ude24", "\ud83d\ude2d", "\ud83d\ude22", "\ud83d\ude21", "\ud83d\udc4d", "\ud83d\udc4e", "\ud83d\udc4c", "\ud83d\udc4f", "\ud83d\ude4f", "\ud83e\udd1d",
         "\ud83d\udcaa", "\ud83d\udd25", "\ud83c\udf89", "\ud83e\udef0", "\u2764\ufe0f", "\ud83d\udc94", "\ud83d\ude0a", "\u2b50", "\u2705", "\u274c", "\u26a1", "\ud83d\udcaf"
      }
   );
   /**
    * Holds one EmojiItem per EMOJIS entry, in the same order; index i holds the id "emoji_" plus i
    * padded to three digits.
    */
   public static final ArrayList INDEXED_ITEMS;
   public static final LinkedHashMap EMOJI_TO_ID;
   public static final LinkedHashMap ID_TO_EMOJI;

   static {
      Iterable emojis = EMOJIS;
      ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(emojis, 10));
      int index = 0;

      for(Object element : emojis) {
         int nextIndex = index + 1;
         // Guards against the counter wrapping negative past Integer.MAX_VALUE; throwIndexOverflow
         // throws, so the throw after it is never reached.
         if(index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         String emoji = (String)element;
         String number = String.valueOf(index);
         // Ids are the list position, zero-padded to three digits.
         CharSequence padded;
         // Three or more digits are used as they are; index 7 becomes "7", gets two '0' characters
         // and yields "007", so its id is "emoji_007".
         if(3 <= number.length()) {
            padded = number.subSequence(0, number.length());
         } else {
            StringBuilder builder = new StringBuilder(3);
            int padding = 3 - number.length();
            int appended = 1;
            // The loop appends one '0' per pass and stops once appended equals padding, so it
            // writes exactly padding zeros; padding is at least 1 here because number is shorter
            // than 3.
            if(1 <= padding) {
               while(true) {
                  builder.append('0');
                  if(appended == padding) {
                     break;
                  }
                  appended++;
               }
            }
            builder.append(number);
            padded = builder;
         }

         String id = "emoji_" + padded.toString();
         items.add(new EmojiItem(id, emoji));
         index = nextIndex;
      }

      INDEXED_ITEMS = items;
      int emojiCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(INDEXED_ITEMS, 10));
      // Capacity is never below 16, and insertion order follows EMOJIS. If an emoji occurs more
      // than once, it maps to the id of its first occurrence.
      LinkedHashMap emojiToId = new LinkedHashMap(emojiCapacity < 16 ? 16 : emojiCapacity);

      for(Object element : INDEXED_ITEMS) {
         EmojiItem item = (EmojiItem)element;
         emojiToId.putIfAbsent(item.emoji, item.id);
      }

      EMOJI_TO_ID = emojiToId;
      int idCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(INDEXED_ITEMS, 10));
      // put overwrites on a repeated key, but each index gives a distinct id, so every id from
      // emoji_000 to emoji_071 keeps its own entry.
      LinkedHashMap idToEmoji = new LinkedHashMap(idCapacity < 16 ? 16 : idCapacity);

      for(Object element : INDEXED_ITEMS) {
         EmojiItem item = (EmojiItem)element;
         idToEmoji.put(item.id, item.emoji);
      }

      ID_TO_EMOJI = idToEmoji;
   }
}
