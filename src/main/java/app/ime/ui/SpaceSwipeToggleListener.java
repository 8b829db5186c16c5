/*
 * Stores a compound button's checked state as the boolean preference space_swipe_lang in
 * swipekeys_prefs, then runs the settings panel's onThemeChanged callback so the panel's owner can
 * react.
 */
package app.ime.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.garvalor.swipekeys.ime.SwipeImeService;

import kotlin.jvm.functions.Function0;

public final class SpaceSwipeToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SwipeImeService service;
    public final SettingsView settingsPanel;

    public SpaceSwipeToggleListener(SwipeImeService service, SettingsView settingsPanel) {
        this.service = service;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences prefs = service.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory value is updated at once, so
        // the callback already sees the new setting.
        prefs.edit().putBoolean("space_swipe_lang", isChecked).apply();
        Function0 callback = settingsPanel.onThemeChanged;
        if (callback != null) {
            callback.invoke();
        }
    }
}
