/*
 * Gives static access to one private SharedPreferences file and reads each setting with a fixed
 * default, so a missing key yields that default. Every getter calls prefs again, so a value saved
 * elsewhere shows on the next read.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The keyboard's settings file and the settings the companion app reads, with the defaults the keyboard reads them with. */
public final class SettingsPrefs {
    /**
     * Every getter below goes through this file name; a getter that used another name would read a
     * different file.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
    }

    public static boolean doubleSpaceDot(Context context) {
        return prefs(context).getBoolean("double_space_dot", false);
    }

    public static boolean spaceAfterPunctuation(Context context) {
        return prefs(context).getBoolean("space_after_punct", false);
    }

    public static boolean autoCapAfterPunctuation(Context context) {
        return prefs(context).getBoolean("auto_cap_after_punct", false);
    }

    public static boolean t9Enabled(Context context) {
        // Defaults to on, unlike auto_correct, double_space_dot and the other off-by-default
        // flags.
        return prefs(context).getBoolean("t9_enabled", true);
    }

    public static boolean autoCorrectEnabled(Context context) {
        return prefs(context).getBoolean("auto_correct", false);
    }

    public static boolean symbolPreviewEnabled(Context context) {
        return prefs(context).getBoolean("symbol_preview", false);
    }

    public static boolean closeClipboardAfterPaste(Context context) {
        return prefs(context).getBoolean("close_clipboard_after_paste", true);
    }

    public static boolean hapticEnabled(Context context) {
        return prefs(context).getBoolean("haptic", true);
    }

    /** 0 auto, 1 light, 2 dark. */
    public static int themeMode(Context context) {
        // The stored value is returned unclamped; coerceThemeMode can bound it.
        return prefs(context).getInt("theme_mode", 0);
    }

    /**
     * Clamps to 0..max: (5, 2) gives 2, (-1, 2) gives 0, and any max below 0 gives 0.
     */
    public static int coerceThemeMode(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
