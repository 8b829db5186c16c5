/*
 * Keeps per-emoji usage statistics in usageById and persists them as a JSON array under one key in
 * private SharedPreferences. The constructor loads the stored array. loadUsage resolves each
 * record against SymbolTable through resolveEmoji, drops records it cannot resolve and clamps
 * counts and times, and trimUsage then caps the map at 100 entries. saveUsage writes the map back
 * in sorted order, so a later load rebuilds that insertion order.
 */
package app.emoji.usage;

import kotlin.jvm.internal.Intrinsics;

import app.clipboard.ItemComparator;
import app.clipboard.TieBreakingComparator;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.Pair;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecentStore {
   public final SharedPreferences prefs;
   /**
    * Maps emoji id to UsageEntry; each key equals its entry's emojiId because loadUsage keys by
    * the resolved id.
    */
   public final LinkedHashMap usageById;
   private static final int MAX_VALUE_LENGTH = 32;
   private static final int MAX_ID_LENGTH = 64;

   public RecentStore(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.prefs = context.getSharedPreferences("swipekeys_emoji_usage", Context.MODE_PRIVATE);
      this.usageById = new LinkedHashMap();
      this.loadUsage();
   }

   // Prefers a known emoji id; otherwise looks the emoji itself up. Yields (id, emoji) or null.
   public static Pair resolveEmoji(String emojiId, String emoji) {
      Pair result = null;
      String id;
      if(emojiId != null) {
         id = StringsKt.trim(emojiId).toString();
      } else {
         id = null;
      }

      if(id == null) {
         id = "";
      }

      // Empty, missing or over-64-character ids become null, which leaves only the emoji lookup;
      // for example " emoji_003 " trims to "emoji_003" and is looked up as is.
      if(id.length() == 0 || id.length() > MAX_ID_LENGTH) {
         id = null;
      }

      String knownEmoji;
      if(id != null) {
         knownEmoji = (String)SymbolTable.ID_TO_EMOJI.get(id);
      } else {
         knownEmoji = null;
      }

      // A known id wins, and the table's emoji is returned in place of whatever emoji the caller
      // passed.
      if(id != null && knownEmoji != null) {
         return new Pair(id, knownEmoji);
      }

      if(emoji != null) {
         String trimmed = StringsKt.trim(emoji).toString();
         if(trimmed.length() == 0 || trimmed.length() > MAX_VALUE_LENGTH) {
            trimmed = null;
         }

         if(trimmed != null) {
            String knownId = (String)SymbolTable.EMOJI_TO_ID.get(trimmed);
            if(knownId != null) {
               // The id comes from the table, so an unrecognised id paired with a listed emoji
               // resolves to that emoji's id.
               result = new Pair(knownId, trimmed);
            }
         }
      }

      return result;
   }

   public final void loadUsage() {
      // Clearing first makes a reload replace the map rather than merge into it; with no stored
      // value the map stays empty.
      this.usageById.clear();
      String json = this.prefs.getString("emoji_usage", null);
      if(json == null) {
         return;
      } else {
         try {
            JSONArray array = new JSONArray(json);
            int i = 0;

            for(int length = array.length(); i < length; ++i) {
               JSONObject object = array.optJSONObject(i);
               if(object != null) {
                  // optString yields an empty string for a missing key, which resolveEmoji treats
                  // as absent; records that resolve to nothing are skipped.
                  Pair resolved = resolveEmoji(object.optString("emojiId"), object.optString("emoji"));
                  if(resolved != null) {
                     String emojiId = (String)resolved.getFirst();
                     String emoji = (String)resolved.getSecond();
                     // A missing count defaults to 1 and anything below 1 is raised to 1; a
                     // missing or negative time becomes 0.
                     int count = object.optInt("count", 1);
                     long lastUsedAtMs = object.optLong("lastUsedAtMs");
                     UsageEntry entry = new UsageEntry(
                        count < 1 ? 1 : count,
                        lastUsedAtMs >= 0L ? lastUsedAtMs : 0L,
                        emojiId,
                        emoji
                     );
                     // Two records that resolve to the same id keep the later record's values but
                     // the first record's position in the map.
                     this.usageById.put(emojiId, entry);
                  }
               }
            }

            this.trimUsage();
         } catch (Exception e) {
            // Any parse failure discards everything read so far instead of leaving a partial map.
            this.usageById.clear();
         }

      }
   }

   public final void saveUsage(boolean commit) {
      // JSON errors are rethrown unchecked.
      try {
         JSONArray array = new JSONArray();
         Collection values = this.usageById.values();
         Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
         ItemComparator usageOrder = new ItemComparator(4);

         // Entries are written in the tie-broken comparator's order, and loadUsage inserts them
         // back in that same order.
         for(UsageEntry entry : (List<UsageEntry>)CollectionsKt.sortedWith(values, new TieBreakingComparator(usageOrder, 5))) {
            JSONObject object = new JSONObject()
               .put("emojiId", entry.emojiId)
               .put("emoji", entry.emoji)
               .put("count", entry.count)
               .put("lastUsedAtMs", entry.lastUsedAtMs);
            array.put(object);
         }

         SharedPreferences.Editor editor = this.prefs.edit().putString("emoji_usage", array.toString());
         // commit writes synchronously and its boolean result is ignored; apply updates memory at
         // once and writes in the background.
         if(commit) {
            editor.commit();
         } else {
            editor.apply();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final void trimUsage() {
      // Keep only the 100 highest-ranked entries.
      if(this.usageById.size() > 100) {
         Collection values = this.usageById.values();
         Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
         ItemComparator usageOrder = new ItemComparator(4);
         // With, say, 103 entries, the first 100 in sorted order are kept and the other 3 are
         // removed.
         Iterable kept = CollectionsKt.take(CollectionsKt.sortedWith(values, new TieBreakingComparator(usageOrder, 5)), 100);
         HashSet keptIds = new HashSet();

         for(UsageEntry entry : (Iterable<UsageEntry>)kept) {
            keptIds.add(entry.emojiId);
         }

         Set keys = this.usageById.keySet();
         Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");

         // Iterating over a copied key list lets entries be removed from the map without a
         // ConcurrentModificationException.
         for(String key : (List<String>)CollectionsKt.toList(keys)) {
            if(!keptIds.contains(key)) {
               this.usageById.remove(key);
            }
         }
      }

   }

   /**
    * T is inferred as RuntimeException at the call site, so a checked exception passes without a
    * throws clause; the cast is erased, so the original Throwable is thrown unchanged, and the
    * return type only lets the caller write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
