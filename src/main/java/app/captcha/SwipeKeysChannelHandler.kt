/*
 * Routes method calls from a Flutter MethodChannel to the Android host activity. The calls read
 * and write keyboard preferences, open system input-method screens, export and replace stored user
 * data, and start a dictionary install. Most branches read their arguments from the MethodCall,
 * act on SharedPreferences or a store, then answer through the Result. Preference setters call
 * notifySettingsChanged after writing. The data replacer rebuilds each store by clearing, filling,
 * trimming and saving it, then sends one change broadcast limited to this package. The class also
 * implements b and o, which cast host to different types than onMethodCall does.
 */
package app.captcha

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.autocorrect.DictionaryFiles
import app.autocorrect.DictionaryImportEntry
import app.autocorrect.ExclusionStat
import app.autocorrect.ExclusionStore
import app.autocorrect.ImportEntry
import app.autocorrect.LearnedTransitionEntry
import app.autocorrect.LearnedTransitionImportEntry
import app.autocorrect.LearnedWordEntry
import app.autocorrect.LearnedWordImportEntry
import app.autocorrect.TransitionUsageImportEntry
import app.autocorrect.UsageStat
import app.autocorrect.UsageStore
import app.clipboard.ItemComparator
import app.clipboard.TieBreakingComparator
import app.dictionary.DictionaryInstallTask
import app.emoji.usage.EmojiUsageEntry
import app.emoji.usage.ImportEntry as EmojiImport
import app.emoji.usage.RecentStore
import app.emoji.usage.UsageEntry
import app.settings.SettingsPrefs
import com.garvalor.swipekeys.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * host is typed Any and cast separately in each method: to MainActivity in onMethodCall, to
 * Array<Class<*>> in b, and to another SwipeKeysChannelHandler in o. Each method therefore needs
 * the matching kind of object to have been passed in.
 */
class SwipeKeysChannelHandler(val host: Any) :
    MethodChannel.MethodCallHandler,
    r0.c_2,
    x0.c_2 {

    /**
     * Every branch replies on the calling thread except installSuggestionDictionary, which hands
     * result to a background task and returns before any reply is sent. Unknown method names get
     * notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The cast runs before dispatch, so a host that is not a MainActivity throws
        // ClassCastException for every method name, including unknown ones.
        val host_ = host as MainActivity
        when (call.method) {
            "isSwipeKeysEnabled" -> result.success(host_.isKeyboardEnabled())
            "isSwipeKeysDefaultBestEffort" -> result.success(host_.isDefaultKeyboard())
            "openEnableKeyboardSettings" -> {
                // The settings screen opens in a new task.
                host_.startActivity(
                    Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                // true means only that the intent was started, not that the user enabled anything.
                result.success(true)
            }
            "openKeyboardPicker" -> {
                val imm = host_.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The picker is a system dialog, so this does not wait for the user's choice.
                imm.showInputMethodPicker()
                result.success(true)
            }
            "getLaunchScreen" -> result.success(host_.intent?.getStringExtra(host_.openScreenKey) ?: "onboarding")
            "getSettings" -> {
                // Two values are read straight from prefs with a default of true (space_swipe_lang
                // and number_row), and the rest come through SettingsPrefs getters. The map keys
                // match the keys that applySettings accepts, so the map can be sent back
                // unchanged.
                result.success(
                    mapOf(
                        "spaceSwipeLangEnabled" to SettingsPrefs.prefs(host_).getBoolean("space_swipe_lang", true),
                        "doubleSpaceDotEnabled" to SettingsPrefs.doubleSpaceDot(host_),
                        "spaceAfterPunctuationEnabled" to SettingsPrefs.spaceAfterPunctuation(host_),
                        "autoCapAfterPunctuationEnabled" to SettingsPrefs.autoCapAfterPunctuation(host_),
                        "t9Enabled" to SettingsPrefs.t9Enabled(host_),
                        "autoCorrectEnabled" to SettingsPrefs.autoCorrectEnabled(host_),
                        "symbolPreviewEnabled" to SettingsPrefs.symbolPreviewEnabled(host_),
                        "closeClipboardAfterPaste" to SettingsPrefs.closeClipboardAfterPaste(host_),
                        "numberRowEnabled" to SettingsPrefs.prefs(host_).getBoolean("number_row", true),
                        "hapticEnabled" to SettingsPrefs.hapticEnabled(host_),
                        "themeMode" to SettingsPrefs.themeMode(host_)
                    )
                )
            }
            "setSpaceSwipeLangEnabled" -> {
                // A call without "value" stores false. The default differs per setter: it is true
                // for t9, close-clipboard and haptic, and false for the rest.
                val enabled = call.argument<Boolean>("value") ?: false
                // apply updates the in-memory preferences at once and writes to disk later, so
                // notifySettingsChanged sees the new value in this process.
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE).edit().putBoolean("space_swipe_lang", enabled).apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setT9Enabled" -> {
                // When "value" is missing, T9 is stored as enabled.
                val enabled = call.argument<Boolean>("value") ?: true
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("t9_enabled", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setAutoCorrectEnabled" -> {
                val enabled = call.argument<Boolean>("value") ?: false
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("auto_correct", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setSymbolPreviewEnabled" -> {
                val enabled = call.argument<Boolean>("value") ?: false
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("symbol_preview", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setCloseClipboardAfterPaste" -> {
                // When "value" is missing, closing after paste is stored as enabled.
                val enabled = call.argument<Boolean>("value") ?: true
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("close_clipboard_after_paste", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setNumberRowEnabled" -> {
                val enabled = call.argument<Boolean>("value") ?: false
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("number_row", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setHapticEnabled" -> {
                // When "value" is missing, haptics are stored as enabled.
                val enabled = call.argument<Boolean>("value") ?: true
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("haptic", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setThemeMode" -> {
                // A missing value stores 0. Unlike applySettings, this path writes the integer
                // without passing it through coerceThemeMode.
                val mode = call.argument<Int>("value") ?: 0
                // commit writes synchronously, so the value is on disk before
                // notifySettingsChanged runs.
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("theme_mode", mode)
                    .commit()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setSpaceAfterPunctuationEnabled" -> {
                val enabled = call.argument<Boolean>("value") ?: false
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("space_after_punct", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setAutoCapAfterPunctuationEnabled" -> {
                val enabled = call.argument<Boolean>("value") ?: false
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("auto_cap_after_punct", enabled)
                    .apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "setDoubleSpaceDotEnabled" -> {
                val enabled = call.argument<Boolean>("value") ?: false
                host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE).edit().putBoolean("double_space_dot", enabled).apply()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "applySettings" -> {
                // The unchecked cast turns any non-map argument into an empty map. In that case
                // nothing is written, but the commit, the notification and the true reply still
                // happen.
                val args = call.arguments as? Map<String, Any?> ?: emptyMap()
                // One editor batches every field, so all accepted values land together. A key that
                // is absent, or whose value has another type, leaves its stored preference
                // unchanged.
                val editor = host_.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE).edit()
                (args["spaceSwipeLangEnabled"] as? Boolean)?.let { editor.putBoolean("space_swipe_lang", it) }
                (args["doubleSpaceDotEnabled"] as? Boolean)?.let { editor.putBoolean("double_space_dot", it) }
                (args["spaceAfterPunctuationEnabled"] as? Boolean)?.let { editor.putBoolean("space_after_punct", it) }
                (args["autoCapAfterPunctuationEnabled"] as? Boolean)?.let { editor.putBoolean("auto_cap_after_punct", it) }
                (args["t9Enabled"] as? Boolean)?.let { editor.putBoolean("t9_enabled", it) }
                (args["autoCorrectEnabled"] as? Boolean)?.let { editor.putBoolean("auto_correct", it) }
                (args["symbolPreviewEnabled"] as? Boolean)?.let { editor.putBoolean("symbol_preview", it) }
                (args["hapticEnabled"] as? Boolean)?.let { editor.putBoolean("haptic", it) }
                (args["closeClipboardAfterPaste"] as? Boolean)?.let { editor.putBoolean("close_clipboard_after_paste", it) }
                (args["numberRowEnabled"] as? Boolean)?.let { editor.putBoolean("number_row", it) }
                (args["themeMode"] as? Number)?.let { editor.putInt("theme_mode", SettingsPrefs.coerceThemeMode(it.toInt(), 2)) }
                // commit writes the whole batch synchronously before listeners are notified.
                editor.commit()
                host_.notifySettingsChanged()
                result.success(true)
            }
            "getAutoCorrectExclusions" -> {
                // Each item is copied into a plain map because the standard channel codec carries
                // maps, lists, strings and numbers, not custom classes.
                val exclusions = ExclusionStore(host_).getExclusions()
                result.success(exclusions.map { item ->
                    mapOf(
                        "originalWord" to item.originalWord,
                        "correctedWord" to item.correctedWord,
                        "count" to item.count,
                        "active" to item.active,
                        "updatedAtMs" to item.updatedAtMs
                    )
                })
            }
            "clearAutoCorrectExclusions" -> {
                ExclusionStore(host_).clearAll()
                // setPackage limits delivery of this broadcast to receivers in this app's package.
                host_.sendBroadcast(Intent("com.example.swipekeys.USER_DATA_CHANGED").setPackage(host_.packageName))
                result.success(true)
            }
            "getLearnedSuggestionWords" -> {
                // A fresh suggestion store is created per call. Rows are ordered by
                // TieBreakingComparator wrapping ItemComparator, and take(Int.MAX_VALUE) keeps
                // every row.
                val rows = host_.createSuggestionStore().words.values
                    .sortedWith(TieBreakingComparator(ItemComparator(10), 10))
                    .take(Int.MAX_VALUE)
                    .map { LearnedWordEntry(it.updatedAtMs, it.word, it.count) }
                result.success(rows.map { item ->
                    mapOf(
                        "word" to item.word,
                        "count" to item.count,
                        "updatedAtMs" to item.updatedAtMs
                    )
                })
            }
            "getLearnedSuggestionTransitions" -> {
                // This is an unchecked cast of whatever getNgramSuggestions returns. A mismatch
                // would fail only when an element is read.
                val rows = host_.createSuggestionStore().getNgramSuggestions() as List<LearnedTransitionEntry>
                result.success(rows.map { item ->
                    mapOf(
                        "previousWords" to item.previousWords,
                        "nextWord" to item.nextWord,
                        "count" to item.count,
                        "updatedAtMs" to item.updatedAtMs
                    )
                })
            }
            "getDefaultSuggestionTransitionUsages" -> {
                // Rows come from the stored default-transition usages, with their language and
                // lastUsedAtMs instead of updatedAtMs.
                val rows = UsageStore(host_).toSuggestionEntries()
                result.success(rows.map { item ->
                    mapOf(
                        "language" to item.language,
                        "previousWords" to item.previousWords,
                        "nextWord" to item.nextWord,
                        "count" to item.count,
                        "lastUsedAtMs" to item.lastUsedAtMs
                    )
                })
            }
            "getPersonalDictionaryWords" -> {
                val rows = host_.createSuggestionStore().getDictionaryEntries()
                result.success(rows.map { item ->
                    mapOf(
                        "word" to item.word,
                        "createdAtMs" to item.createdAtMs
                    )
                })
            }
            "getEmojiUsages" -> {
                val store = RecentStore(host_)
                // Emoji usages are ordered by the same comparator pair, then copied into
                // EmojiUsageEntry values before being turned into maps.
                val rows = (store.usageById.values as Collection<UsageEntry>)
                    .sortedWith(TieBreakingComparator(ItemComparator(4), 5))
                    .take(Int.MAX_VALUE)
                    .map { EmojiUsageEntry(it.count, it.lastUsedAtMs, it.emojiId, it.emoji) }
                result.success(rows.map { item ->
                    mapOf(
                        "emojiId" to item.emojiId,
                        "emoji" to item.emoji,
                        "count" to item.count,
                        "lastUsedAtMs" to item.lastUsedAtMs
                    )
                })
            }
            "getUserDataCounts" -> {
                // Counts are read from the raw JSON arrays in preferences rather than by building
                // each store. A missing key parses as "[]" and counts 0, and malformed JSON is
                // caught and also counts 0.
                val exclusions = ExclusionStore(host_)
                val personal = host_.getSharedPreferences(
                    "swipekeys_personal_suggestions",
                    Context.MODE_PRIVATE
                )
                val dictionaryCount = try {
                    JSONArray(personal.getString("dictionaryWords", null) ?: "[]").length()
                } catch (e: Exception) {
                    0
                }
                val learnedWordCount = try {
                    JSONArray(personal.getString("words", null) ?: "[]").length()
                } catch (e: Exception) {
                    0
                }
                // Bigrams and trigrams are summed, for example 4 + 2 = 6. Each side has its own
                // try, so one corrupt array counts as 0 without zeroing the other.
                val learnedTransitionCount = (try {
                    JSONArray(personal.getString("bigrams", null) ?: "[]").length()
                } catch (e: Exception) {
                    0
                }) + (try {
                    JSONArray(personal.getString("trigrams", null) ?: "[]").length()
                } catch (e: Exception) {
                    0
                })
                val usagePrefs = host_.getSharedPreferences(
                    "swipekeys_default_suggestion_usages",
                    Context.MODE_PRIVATE
                )
                val defaultTransitionCount = try {
                    JSONArray(usagePrefs.getString("usages", null) ?: "[]").length()
                } catch (e: Exception) {
                    0
                }
                val recent = RecentStore(host_)
                // The exclusion and emoji counts come from store objects, while the other four
                // come from the raw JSON read above.
                result.success(
                    mapOf(
                        "autoCorrectExclusions" to exclusions.entries.size,
                        "personalDictionaryWords" to dictionaryCount,
                        "learnedSuggestionWords" to learnedWordCount,
                        "learnedSuggestionTransitions" to learnedTransitionCount,
                        "defaultSuggestionTransitionUsages" to defaultTransitionCount,
                        "emojiUsages" to recent.usageById.size
                    )
                )
            }
            "replaceSyncedUserData" -> {
                // Parsing comes first. Any element that is not a map, or lacks a required string,
                // is dropped. Missing counts become 1, a missing active flag becomes false, and
                // missing timestamps become 0.
                val exclusionItems = (call.argument<List<Any?>>("autoCorrectExclusions") ?: emptyList()).mapNotNull { value ->
                    val dict = value as? Map<String, Any?> ?: return@mapNotNull null
                    val originalWord = dict["originalWord"] as? String ?: return@mapNotNull null
                    val correctedWord = dict["correctedWord"] as? String ?: return@mapNotNull null
                    ImportEntry(
                        originalWord,
                        correctedWord,
                        (dict["count"] as? Number)?.toInt() ?: 1,
                        dict["active"] as? Boolean ?: false,
                        (dict["updatedAtMs"] as? Number)?.toLong() ?: 0L
                    )
                }
                // Dictionary entries need only a word. createdAtMs defaults to 0.
                val dictionaryItems = (call.argument<List<Any?>>("personalDictionaryWords") ?: emptyList()).mapNotNull { value ->
                    val dict = value as? Map<String, Any?> ?: return@mapNotNull null
                    val word = dict["word"] as? String ?: return@mapNotNull null
                    DictionaryImportEntry(
                        word,
                        (dict["createdAtMs"] as? Number)?.toLong() ?: 0L
                    )
                }
                val learnedWordItems = (call.argument<List<Any?>>("learnedSuggestionWords") ?: emptyList()).mapNotNull { value ->
                    val dict = value as? Map<String, Any?> ?: return@mapNotNull null
                    val word = dict["word"] as? String ?: return@mapNotNull null
                    LearnedWordImportEntry(
                        (dict["updatedAtMs"] as? Number)?.toLong() ?: 0L,
                        word,
                        (dict["count"] as? Number)?.toInt() ?: 1
                    )
                }
                // A missing or non-list previousWords becomes an empty list, and non-string items
                // are filtered out. Only a missing nextWord drops the entry here.
                val learnedTransitionItems = (call.argument<List<Any?>>("learnedSuggestionTransitions") ?: emptyList()).mapNotNull { value ->
                    val dict = value as? Map<String, Any?> ?: return@mapNotNull null
                    val previousWords = (dict["previousWords"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                    val nextWord = dict["nextWord"] as? String ?: return@mapNotNull null
                    LearnedTransitionImportEntry(
                        previousWords,
                        nextWord,
                        (dict["count"] as? Number)?.toInt() ?: 1,
                        (dict["updatedAtMs"] as? Number)?.toLong() ?: 0L
                    )
                }
                // language and nextWord are required. An empty previousWords survives this step
                // but is skipped during the store rebuild below.
                val defaultUsageItems = (call.argument<List<Any?>>("defaultSuggestionTransitionUsages") ?: emptyList()).mapNotNull { value ->
                    val dict = value as? Map<String, Any?> ?: return@mapNotNull null
                    val language = dict["language"] as? String ?: return@mapNotNull null
                    val previousWords = (dict["previousWords"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                    val nextWord = dict["nextWord"] as? String ?: return@mapNotNull null
                    TransitionUsageImportEntry(
                        language,
                        previousWords,
                        nextWord,
                        (dict["count"] as? Number)?.toInt() ?: 1,
                        (dict["lastUsedAtMs"] as? Number)?.toLong() ?: 0L
                    )
                }
                val emojiItems = (call.argument<List<Any?>>("emojiUsages") ?: emptyList()).mapNotNull { value ->
                    val dict = value as? Map<String, Any?> ?: return@mapNotNull null
                    // Emoji entries are never dropped at this stage, even with both id and emoji
                    // null. RecentStore.resolveEmoji decides later.
                    EmojiImport(
                        (dict["count"] as? Number)?.toInt() ?: 1,
                        (dict["lastUsedAtMs"] as? Number)?.toLong() ?: 0L,
                        dict["emojiId"] as? String,
                        dict["emoji"] as? String
                    )
                }

                // Clearing before filling makes this a replacement of the stored exclusions, not a
                // merge.
                val exclusionStore = ExclusionStore(host_)
                exclusionStore.entries.clear()
                // An item is skipped if sanitizeWord rejects either word, or if both words
                // normalize to the same key.
                exclusionItems.forEach { item ->
                    val original = ExclusionStore.sanitizeWord(item.originalWord) ?: return@forEach
                    val corrected = ExclusionStore.sanitizeWord(item.correctedWord) ?: return@forEach
                    val originalKey = ExclusionStore.normalize(original)
                    val correctedKey = ExclusionStore.normalize(corrected)
                    if (originalKey == correctedKey) return@forEach
                    // The map key is the two normalized words joined by a tab, so a later
                    // duplicate pair overwrites an earlier one.
                    val key = "$originalKey\t$correctedKey"
                    // Active entries are raised to at least minSelectedCount and inactive ones to
                    // at least 1. For example, an inactive count of 0 is stored as 1, and a
                    // negative timestamp is stored as 0.
                    val minCount = if (item.active) exclusionStore.minSelectedCount else 1
                    exclusionStore.entries[key] = ExclusionStat(
                        maxOf(item.count, minCount),
                        maxOf(item.updatedAtMs, 0L),
                        key,
                        original,
                        corrected
                    )
                }
                // trim runs before save, so the saved data is whatever trim leaves.
                exclusionStore.trim()
                exclusionStore.save(true)

                // The three suggestion lists are handed over as ArrayLists, and importData does
                // its own storing.
                host_.createSuggestionStore().importData(ArrayList(dictionaryItems), ArrayList(learnedWordItems), ArrayList(learnedTransitionItems))

                val usageStore = UsageStore(host_)
                // Default-transition usages are also replaced wholesale: clearing comes before the
                // rebuild.
                usageStore.usages.clear()
                defaultUsageItems.forEach { item ->
                    val language = UsageStore.normalizeLanguage(item.language) ?: return@forEach
                    // Only the last two previous words form the key.
                    val previous = item.previousWords.map(UsageStore::normalizeWord).takeLast(2)
                    val next = UsageStore.normalizeWord(item.nextWord)
                    // An entry whose last previous word or next word is empty after
                    // normalizing is skipped rather than stored under a partial key.
                    if (previous.isEmpty() || previous.last().isEmpty() || next.isEmpty()) return@forEach
                    // With one previous word, previousKey1 is empty, so the key covers a bigram; for
                    // example ["a","b","c"] keeps ["b","c"], giving previousKey1 "b" and previousKey2 "c".
                    val previousKey1 = if (previous.size >= 2) previous[previous.size - 2] else ""
                    val previousKey2 = previous.last()
                    val key = UsageStore.buildKey(language, previousKey1, previousKey2, next)
                    // Both normalized words, used for the key fields, and the unnormalized
                    // item.nextWord are kept. Counts are raised to at least 1 and timestamps to at
                    // least 0.
                    usageStore.usages[key] = UsageStat(
                        language,
                        previousKey1,
                        previousKey2,
                        next,
                        item.nextWord,
                        maxOf(item.count, 1),
                        maxOf(item.lastUsedAtMs, 0L)
                    )
                }
                // Trimming precedes saving here too.
                usageStore.trim()
                usageStore.save(true)

                val recentStore = RecentStore(host_)
                // The unchecked cast to LinkedHashMap lets the store's map be cleared and refilled
                // in place, which keeps insertion order for later entries.
                val recentByKey = recentStore.usageById as LinkedHashMap<String, UsageEntry>
                recentByKey.clear()
                // An item is skipped when resolveEmoji returns null. Otherwise the pair's first
                // value is the map key and its second is the stored emoji.
                emojiItems.forEach { item ->
                    val pair = RecentStore.resolveEmoji(item.emojiId, item.emoji) as Pair<String, String>? ?: return@forEach
                    val current = recentByKey[pair.first]
                    // Duplicate keys keep the highest count and the latest timestamp.
                    recentByKey[pair.first] = if (current == null) UsageEntry(maxOf(item.count, 1), maxOf(item.lastUsedAtMs, 0L), pair.first, pair.second)
                    else UsageEntry(maxOf(current.count, maxOf(item.count, 1)), maxOf(current.lastUsedAtMs, maxOf(item.lastUsedAtMs, 0L)), pair.first, pair.second)
                }
                // The emoji map is trimmed before it is saved.
                recentStore.trimUsage()
                recentStore.saveUsage(true)

                // One broadcast goes out only after all four stores have been replaced and saved.
                host_.sendBroadcast(Intent("com.example.swipekeys.USER_DATA_CHANGED").setPackage(host_.packageName))

                result.success(true)
            }
            "getActiveSuggestionDictionaryVersion" -> result.success(DictionaryFiles(host_).getActiveVersion())
            "installSuggestionDictionary" -> {
                // A missing version becomes "". The install task receives it as is.
                val version = call.argument<String>("version") ?: ""
                val filesPayload = call.argument<List<Any?>>("files") ?: emptyList()
                // Payload items that parseDownloadedFile turns into null are dropped, so an
                // all-invalid payload yields an empty list.
                val entries = filesPayload.mapNotNull { MainActivity.parseDownloadedFile(it) }.toMutableList()
                // The task holds result and is responsible for the single reply. onMethodCall
                // sends none for this branch.
                val task = DictionaryInstallTask(host_, version, entries, result)
                // The install runs on its own named thread, so the channel thread is not blocked.
                Thread(task, "SwipeKeysDictionaryInstall").start()
            }
            else -> result.notImplemented()
        }
    }

    // Matches a view against the held array of view classes.
    override fun b(view: View): Boolean {
        // This requires host to be an array of Class objects. Any other host throws
        // ClassCastException.
        val viewTypes = host as Array<Class<*>>
        for (viewType in viewTypes) {
            if (viewType.isInstance(view)) {
                return true
            }
        }
        // An empty array, or no matching class, gives false.
        return false
    }

    // Reply to a key event message; reports whether the framework handled it.
    override fun o(event: Any?) {
        // A null message gives false. A message without a boolean "handled" field throws
        // JSONException, which is logged and also gives false.
        val handled = try {
            val message = event as JSONObject?
            message != null && message.getBoolean("handled")
        } catch (exception: JSONException) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: $exception")
            // After the fallback, the flag is passed to a on the inner handler's host, which is
            // cast to g0.z_2.
            false
        }
        ((host as SwipeKeysChannelHandler).host as g0.z_2).a(handled)
    }
}
