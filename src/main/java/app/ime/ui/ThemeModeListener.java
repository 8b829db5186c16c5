/*
 * Turns the radio button chosen in the settings panel into a theme mode number, saves it as
 * theme_mode in swipekeys_prefs, then runs the panel's onThemeChanged callback.
 */
package app.ime.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.garvalor.swipekeys.ime.SwipeImeService;

import kotlin.jvm.functions.Function0;

public final class ThemeModeListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsView settingsPanel;
    public final SwipeImeService service;

    public ThemeModeListener(SwipeImeService swipeImeService, SettingsView settingsView) {
        this.settingsPanel = settingsView;
        this.service = swipeImeService;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // lightButton gives 1, moonButton gives 2, and any other id, including -1 when the group
        // is cleared, gives 0.
        int modeValue = checkedId == settingsPanel.lightButton.getId() ? 1
                : (checkedId == settingsPanel.moonButton.getId() ? 2 : 0);
        SharedPreferences prefs = service.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is on disk before the callback runs.
        prefs.edit().putInt("theme_mode", modeValue).commit();
        Function0 callback = settingsPanel.onThemeChanged;
        if (callback != null) {
            callback.invoke();
        }
    }
}
