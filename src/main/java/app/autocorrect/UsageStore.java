/*
 * Persists learned next-word usages per language as a JSON array in SharedPreferences and holds
 * them in memory in a map keyed by buildKey. Constructing the store loads the data; loadFromPrefs
 * normalizes each record and skips unusable ones. trim caps the map at 20000 records, save writes
 * it in comparator order, and toSuggestionEntries exports it as SuggestionEntry objects. The
 * usages map is public and no method here adds to it, so trim and save only take effect in the
 * order callers invoke them.
 */
package app.autocorrect;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.clipboard.ItemComparator;
import app.clipboard.TieBreakingComparator;

public final class UsageStore {
   public final SharedPreferences prefs;
   /**
    * Keys have the form "language\tpreviousKey1\tpreviousKey2\tnextKey", for example
    * "en\tgood\tmorning\tsir".
    */
   public final LinkedHashMap<String, UsageStat> usages;

   public UsageStore(Context context) {
      this.prefs = context.getSharedPreferences("swipekeys_default_suggestion_usages", Context.MODE_PRIVATE);
      this.usages = new LinkedHashMap<>();
      this.loadFromPrefs();
   }

   /**
    * An empty previousKey1 leaves two adjacent tabs; for example, ("en", "", "good", "morning")
    * gives "en\t\tgood\tmorning".
    */
   public static String buildKey(String language, String previousKey1, String previousKey2, String nextKey) {
      return language + "\t" + previousKey1 + "\t" + previousKey2 + "\t" + nextKey;
   }

   public final void loadFromPrefs() {
      LinkedHashMap<String, UsageStat> usages = this.usages;
      // Clears the map first, so a reload replaces the in-memory usages instead of merging with
      // them.
      usages.clear();
      String json = this.prefs.getString("usages", null);
      // This stays the empty list when nothing is stored or the JSON cannot be read, and the loop
      // below then adds nothing.
      Iterable objects = EmptyList.INSTANCE;
      if (json != null) {
         try {
            JSONArray array = new JSONArray(json);
            // Collects the stored objects into a read-only list.
            ListBuilder builder = new ListBuilder(10);
            int length = array.length();

            for(int i = 0; i < length; ++i) {
               JSONObject object = array.optJSONObject(i);
               if (object != null) {
                  builder.add(object);
               }
            }

            // objects is assigned only after the whole array is read, so a failure partway through
            // leaves it empty rather than partial.
            objects = builder.build();
         } catch (Exception e) {
            // Unreadable data leaves nothing to load.
         }
      }

      for(JSONObject object : (Iterable<JSONObject>) objects) {
         // Records in any language other than "ru" or "en" are skipped.
         String language = normalizeLanguage(object.optString("language"));
         if (language == null) {
            continue;
         }

         // optString returns "" for a missing field, so a missing previousKey1 becomes an empty
         // key, which is allowed.
         String previousKey1 = normalizeWord(object.optString("previousKey1"));
         String previousKey2 = normalizeWord(object.optString("previousKey2"));
         String nextKey = normalizeWord(object.optString("nextKey"));
         String nextWord = object.optString("nextWord");
         // Only the nearest previous word and the next word are required; for example, a record
         // with previousKey2 "" is dropped.
         if (previousKey2.length() == 0 || nextKey.length() == 0) {
            continue;
         }

         if (StringsKt.isBlank(nextWord)) {
            continue;
         }

         // A missing count defaults to 1 and is raised to at least 1; a negative timestamp becomes
         // 0.
         int count = Math.max(1, object.optInt("count", 1));
         long lastUsedAtMs = Math.max(0L, object.optLong("lastUsedAtMs"));
         // If two stored records normalize to the same key, the later one replaces the earlier.
         usages.put(buildKey(language, previousKey1, previousKey2, nextKey), new UsageStat(language, previousKey1, previousKey2, nextKey, nextWord, count, lastUsedAtMs));
      }
   }

   // Returns "ru" or "en" for those languages, null for any other.
   public static String normalizeLanguage(String language) {
      String normalized;
      if (language != null) {
         // For example, " EN " trims and lowercases to "en", while "en-US" matches neither tag and
         // yields null.
         language = StringsKt.trim(language).toString();
         if (language != null) {
            Locale locale = Locale.ROOT;
            normalized = language.toLowerCase(locale);
            language = normalized;
         } else {
            language = null;
         }
      } else {
         language = null;
      }

      if (Intrinsics.areEqual(language, "ru")) {
         normalized = "ru";
      } else if (Intrinsics.areEqual(language, "en")) {
         normalized = "en";
      } else {
         normalized = null;
      }

      return normalized;
   }

   /**
    * Unlike the other stores' normalize, this trims first; for example, " Ёж " becomes "еж".
    */
   public static String normalizeWord(String word) {
      word = StringsKt.trim(word).toString();
      Locale locale = Locale.ROOT;
      String lowerCase = word.toLowerCase(locale);
      word = lowerCase.replace('ё', 'е');
      return word;
   }

   /**
    * With commit the write finishes before returning and its result is ignored; otherwise apply
    * writes asynchronously.
    */
   public final void save(boolean commit) {
      try {
         JSONArray array = new JSONArray();
         Collection<UsageStat> values = this.usages.values();

         // Records are written in comparator order, which becomes the map's insertion order on the
         // next load.
         for(UsageStat stat : (List<UsageStat>) CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(7), 8))) {
            array.put((new JSONObject()).put("language", stat.language).put("previousKey1", stat.previousKey1).put("previousKey2", stat.previousKey2).put("nextKey", stat.nextKey).put("nextWord", stat.nextWord).put("count", stat.count).put("lastUsedAtMs", stat.lastUsedAtMs));
         }

         SharedPreferences.Editor editor = this.prefs.edit().putString("usages", array.toString());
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
    * Above 20000 records, keeps only the first 20000 in comparator order. This works because each
    * record is stored under the key buildKey produces from its own fields.
    */
   public final void trim() {
      LinkedHashMap<String, UsageStat> usages = this.usages;
      if (usages.size() > 20000) {
         Collection<UsageStat> values = usages.values();
         Iterable<UsageStat> kept = CollectionsKt.take(CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(7), 8)), 20000);
         HashSet<String> keptKeys = new HashSet<>();

         for(UsageStat stat : kept) {
            keptKeys.add(buildKey(stat.language, stat.previousKey1, stat.previousKey2, stat.nextKey));
         }

         Set<String> keys = usages.keySet();

         // Removing while walking a list copy of the keys avoids invalidating the key set during
         // iteration.
         for(String key : (List<String>) CollectionsKt.toList(keys)) {
            if (!keptKeys.contains(key)) {
               usages.remove(key);
            }
         }
      }

   }

   /**
    * Returns every record in comparator order; taking Integer.MAX_VALUE items keeps them all.
    */
   public final ArrayList<SuggestionEntry> toSuggestionEntries() {
      Collection<UsageStat> values = this.usages.values();
      Iterable<UsageStat> sorted = CollectionsKt.take(CollectionsKt.sortedWith(values, new TieBreakingComparator(new ItemComparator(7), 8)), Integer.MAX_VALUE);
      ArrayList<SuggestionEntry> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
      Iterator<UsageStat> iterator = sorted.iterator();

      while(iterator.hasNext()) {
         UsageStat stat = iterator.next();
         // previousKey1 comes before previousKey2, and empty keys are dropped; for example, keys
         // "" and "good" give the list ["good"].
         Iterable<String> previousKeys = CollectionsKt.listOf(new String[]{stat.previousKey1, stat.previousKey2});
         ArrayList<String> previousWords = new ArrayList<>();

         for(String previousKey : previousKeys) {
            if (previousKey.length() > 0) {
               previousWords.add(previousKey);
            }
         }

         result.add(new SuggestionEntry(stat.language, previousWords, stat.nextWord, stat.count, stat.lastUsedAtMs));
      }

      return result;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked after erasure, so the JSONException propagates unchanged
      // without a throws clause on save.
      throw (T) thrown;
   }
}
