/*
 * Holds excluded correction pairs, each with a count and a timestamp, read from a JSON array in
 * SharedPreferences. The entries map is public and no method in the class adds to it. trim and
 * save are separate calls, so a trim reaches storage only when save follows it. getExclusions
 * turns the entries into Entry objects in comparator order and flags each one whose count reaches
 * minSelectedCount.
 */
package app.autocorrect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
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

public final class ExclusionStore {
   public final LinkedHashMap<String, ExclusionStat> entries;
   /**
    * Fixed at 2 and read only by getExclusions to set each entry's flag.
    */
   public final int minSelectedCount;
   public final SharedPreferences prefs;

   public ExclusionStore(Context context) {
      this.prefs = context.getSharedPreferences("swipekeys_auto_correct_exclusions", Context.MODE_PRIVATE);
      this.minSelectedCount = 2;
      this.entries = new LinkedHashMap<>();
      this.loadFromPrefs();
   }

   /**
    * Clears the map first, so calling this again replaces the in-memory entries with the stored
    * ones instead of merging them.
    */
   public final void loadFromPrefs() {
      LinkedHashMap<String, ExclusionStat> entries = this.entries;
      entries.clear();
      String json = this.prefs.getString("exclusions", null);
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
                  if (!StringsKt.isBlank(key)) {
                     if (!StringsKt.isBlank(originalWord)) {
                        if (!StringsKt.isBlank(correctedWord)) {
                           // A missing count defaults to 1 and any stored count is raised to at
                           // least 1. The constructor takes count and updatedAtMs before the key
                           // and the two words.
                           entries.put(key, new ExclusionStat(Math.max(1, object.optInt("count", 1)), object.optLong("updatedAtMs"), key, originalWord, correctedWord));
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // On any parse failure the map is left empty rather than partially filled.
            entries.clear();
            return;
         }
      }

   }

   /**
    * Lowercases with Locale.ROOT and folds 'ё' into 'е' without trimming; for example, "Её"
    * becomes "ее".
    */
   public static String normalize(String word) {
      Locale locale = Locale.ROOT;
      String lowerCase = word.toLowerCase(locale);
      word = lowerCase.replace('ё', 'е');
      return word;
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
      if (result.length() != 0 && result.length() <= 32) {
         word = result;
      } else {
         word = null;
      }

      return word;
   }

   /**
    * With commit the write finishes before returning and its boolean result is ignored; otherwise
    * apply writes asynchronously.
    */
   public final void save(boolean commit) {
      try {
         JSONArray array = new JSONArray();
         Collection<ExclusionStat> values = this.entries.values();

         // Entries are written in comparator order, which becomes the map's insertion order on the
         // next load.
         for(ExclusionStat stat : (List<ExclusionStat>) CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(5), 6))) {
            array.put((new JSONObject()).put("key", stat.key).put("originalWord", stat.originalWord).put("correctedWord", stat.correctedWord).put("count", stat.count).put("updatedAtMs", stat.updatedAtMs));
         }

         SharedPreferences.Editor editor = this.prefs.edit().putString("exclusions", array.toString());
         if (commit) {
            editor.commit();
         } else {
            editor.apply();
         }
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Above 500 entries, everything is sorted by the comparator and only the first 500 keys are
    * kept. The change stays in memory until save is called.
    */
   public final void trim() {
      LinkedHashMap<String, ExclusionStat> entries = this.entries;
      if (entries.size() > 500) {
         Collection<ExclusionStat> values = entries.values();
         Iterable<ExclusionStat> kept = CollectionsKt.take(CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(5), 6)), 500);
         HashSet<String> keptKeys = new HashSet<>();

         for(ExclusionStat stat : kept) {
            keptKeys.add(stat.key);
         }

         Set<String> keys = entries.keySet();

         // Removing while walking a list copy of the keys avoids invalidating the key set during
         // iteration.
         for(String key : (List<String>) CollectionsKt.toList(keys)) {
            if (!keptKeys.contains(key)) {
               entries.remove(key);
            }
         }
      }

   }

   /**
    * Removes the preference key rather than writing an empty array, so the next load reads null
    * and starts empty.
    */
   public final void clearAll() {
      this.entries.clear();
      this.prefs.edit().remove("exclusions").apply();
   }

   public final ArrayList<Entry> getExclusions() {
      Collection<ExclusionStat> values = this.entries.values();
      // Taking Integer.MAX_VALUE items keeps every entry; only the sort matters here.
      Iterable<ExclusionStat> sorted = CollectionsKt.take(CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(5), 6)), Integer.MAX_VALUE);
      ArrayList<Entry> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));

      for(ExclusionStat stat : sorted) {
         int count = stat.count;
         // For example, an entry with count 1 gets the flag false and one with count 3 gets true.
         result.add(new Entry(stat.originalWord, stat.correctedWord, count, count >= this.minSelectedCount, stat.updatedAtMs));
      }

      return result;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
