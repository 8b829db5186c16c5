/*
 * Keeps learned correction counts in a map keyed by the normalized original and corrected words,
 * read once from a JSON array in SharedPreferences when the store is constructed. recordCorrection
 * sanitizes and normalizes both words, then creates or updates the pair's record and moves it to
 * the end of the map's insertion order. It trims the map to 1000 records in comparator order and
 * rewrites the whole array to storage. Between constructing the store and recording, the in-memory
 * map is the only copy that changes.
 */
package app.autocorrect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.clipboard.ItemComparator;
import app.clipboard.TieBreakingComparator;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CorrectionStatStore {
   public final SharedPreferences prefs;
   /**
    * Each key has the form "originalKey\tcorrectedKey". Because recordCorrection removes an entry
    * before putting it back, insertion order runs from least to most recently recorded.
    */
   public final LinkedHashMap<String, CorrectionStat> stats;

   public CorrectionStatStore(Context context) {
      this.prefs = context.getSharedPreferences("swipekeys_auto_correct_learning", Context.MODE_PRIVATE);
      this.stats = new LinkedHashMap<>();
      this.stats.clear();
      // A null string means nothing has been saved yet, and the map stays empty.
      String json = this.prefs.getString("stats", null);
      if (json != null) {
         try {
            JSONArray array = new JSONArray(json);
            int length = array.length();

            for(int i = 0; i < length; ++i) {
               JSONObject object = array.optJSONObject(i);
               if (object != null) {
                  String key = object.optString("key");
                  String originalWord = object.optString("originalWord");
                  String correctedWord = object.optString("correctedWord");
                  // Records with a blank key or a blank word are skipped. Counts read below zero
                  // are clamped to 0, and a missing updatedAtMs reads as 0.
                  if (!StringsKt.isBlank(key)) {
                     if (!StringsKt.isBlank(originalWord)) {
                        if (!StringsKt.isBlank(correctedWord)) {
                           int selectedCount = Math.max(0, object.optInt("selectedCount"));
                           int acceptedCount = Math.max(0, object.optInt("acceptedCount"));
                           this.stats.put(key, new CorrectionStat(key, originalWord, correctedWord, selectedCount, acceptedCount, object.optLong("updatedAtMs")));
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any parse failure discards the records already loaded, so the store starts empty
            // rather than from a partial list.
            this.stats.clear();
            return;
         }
      }

   }

   /**
    * Lowercasing with Locale.ROOT keeps the result independent of the device locale, and 'ё' is
    * folded into 'е'; for example, "Ёлка" becomes "елка".
    */
   public static String normalize(String word) {
      Locale locale = Locale.ROOT;
      String lowerCase = word.toLowerCase(locale);
      word = lowerCase.replace('ё', 'е');
      return word;
   }

   /**
    * Negative deltas are clamped to 0, so a call can only raise the counts. Nothing is recorded if
    * either word sanitizes to null or both words normalize to the same key; for example, "Hello"
    * and "hello" record nothing.
    */
   public final void recordCorrection(int selectedDelta, int acceptedDelta, String originalWord, String correctedWord) {
      String original = sanitizeWord(originalWord);
      if (original == null) {
         return;
      }

      String corrected = sanitizeWord(correctedWord);
      if (corrected == null) {
         return;
      }

      String originalKey = normalize(original);
      String correctedKey = normalize(corrected);
      if (originalKey.equals(correctedKey)) {
         return;
      }

      String key = originalKey + "\t" + correctedKey;
      long now = System.currentTimeMillis();
      LinkedHashMap<String, CorrectionStat> stats = this.stats;
      // Removing before the put moves an existing pair to the end of the LinkedHashMap order
      // instead of leaving it at its old position.
      CorrectionStat previous = stats.remove(key);
      CorrectionStat updated;
      if (previous == null) {
         updated = new CorrectionStat(key, original, corrected, Math.max(0, selectedDelta), Math.max(0, acceptedDelta), now);
      } else {
         int selectedCount = previous.selectedCount + Math.max(0, selectedDelta);
         int acceptedCount = previous.acceptedCount + Math.max(0, acceptedDelta);
         // The stored key is kept, but the displayed words are replaced by the spellings from this
         // call. For example, "Teh" corrected to "The" and then "teh" to "the" leaves the second
         // spelling.
         updated = new CorrectionStat(previous.key, original, corrected, selectedCount, acceptedCount, now);
      }

      stats.put(key, updated);
      // Above 1000 records, all values are sorted by the comparator and only the first 1000 keys
      // survive; every other key is removed.
      if (stats.size() > 1000) {
         Collection<CorrectionStat> values = stats.values();
         Iterable<CorrectionStat> kept = CollectionsKt.take(CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(6), 7)), 1000);
         HashSet<String> keptKeys = new HashSet<>();

         for(CorrectionStat stat : kept) {
            keptKeys.add(stat.key);
         }

         Set<String> keys = stats.keySet();

         // Iterating over a list copy of the keys lets the loop remove from the map without
         // invalidating the iteration.
         for(String staleKey : (List<String>) CollectionsKt.toList(keys)) {
            if (!keptKeys.contains(staleKey)) {
               stats.remove(staleKey);
            }
         }
      }

      try {
         JSONArray array = new JSONArray();
         Collection<CorrectionStat> values = stats.values();

         // Records are written in comparator order, so after the next load the map's insertion
         // order follows that order rather than recency.
         for(CorrectionStat stat : (List<CorrectionStat>) CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(6), 7))) {
            array.put((new JSONObject()).put("key", stat.key).put("originalWord", stat.originalWord).put("correctedWord", stat.correctedWord).put("selectedCount", stat.selectedCount).put("acceptedCount", stat.acceptedCount).put("updatedAtMs", stat.updatedAtMs));
         }

         // apply queues the write asynchronously, so this method returns before the data reaches
         // disk.
         this.prefs.edit().putString("stats", array.toString()).apply();
      } catch (JSONException e) {
         // JSONObject.put declares JSONException; it is rethrown unchecked so recordCorrection
         // does not have to declare it.
         throw sneakyThrow(e);
      }
   }

   // Keeps only the letters of the trimmed word; null when none are left or there are more than 32.
   public static String sanitizeWord(String word) {
      StringBuilder letters = new StringBuilder();
      String trimmed = StringsKt.trim(word).toString();
      int length = trimmed.length();

      for(int i = 0; i < length; ++i) {
         char ch = trimmed.charAt(i);
         if (Character.isLetter(ch)) {
            letters.append(ch);
         }
      }

      String result = letters.toString();
      // For example, " it's! " is trimmed and loses the apostrophe and the exclamation mark,
      // giving "its".
      if (result.length() != 0 && result.length() <= 32) {
         word = result;
      } else {
         word = null;
      }

      return word;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked after erasure, so the original exception propagates unchanged.
      // The return type lets callers write "throw sneakyThrow(e)" to end a branch.
      throw (T) thrown;
   }
}
