/*
 * Reads saved clipboard history from a private preferences file. The history is kept as one JSON
 * array string under the key items, and each element is turned into a ClipboardHistoryItem.
 */
package app.clipboard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClipboardHistoryStore {

    public final SharedPreferences prefs;

    public ClipboardHistoryStore(Context context) {
        this.prefs = context.getSharedPreferences("swipekeys_clipboard_history", Context.MODE_PRIVATE);
    }

    public final List loadItems() {
        String string = this.prefs.getString("items", null);

        // A missing value and any parse error both return this same empty list.
        List list = EmptyList.INSTANCE;
        if (string == null) {
            return list;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);

            // Items keep the order of the stored array, and nothing is sorted here.
            ArrayList arrayList = new ArrayList(jSONArray.length());
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);

                // Non-object elements are skipped, and so are entries whose text is missing or
                // blank. A missing updatedAtMs reads as 0.
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("text");
                    if (!StringsKt.isBlank(optString)) {
                        arrayList.add(new ClipboardHistoryItem(optString, optJSONObject.optLong("updatedAtMs")));
                    }
                }
            }
            return arrayList;
        } catch (Exception unused) {
            return list;
        }
    }
}
