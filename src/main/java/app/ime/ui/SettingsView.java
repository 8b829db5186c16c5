/*
 * Builds a vertical settings panel entirely in code. It has a title, a row with a switch for
 * space-swipe language switching, a row with a three-button theme radio group and a tappable about
 * label, separated by 14dp spacers. The initial switch and radio states are read from the
 * "swipekeys_prefs" SharedPreferences. Changes go to SpaceSwipeToggleListener and
 * ThemeModeListener, which receive the service and this view; about taps go to AboutClickListener.
 * Two Function0 callbacks are stored with getters and setters, and applyTheme recolors the panel
 * for light or dark mode.
 */
package app.ime.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.garvalor.swipekeys.ime.SwipeImeService;

import kotlin.jvm.functions.Function0;

public final class SettingsView extends LinearLayout {
    /**
     * Null until setOnThemeChanged assigns it; onAboutClick works the same way.
     */
    public Function0 onThemeChanged;
    public Function0 onAboutClick;
    public final TextView titleView;
    public final TextView languageLabel;
    public final Switch spaceSwipeSwitch;
    public final TextView themeLabel;
    public final RadioGroup themeGroup;
    public final RadioButton autoButton;
    public final RadioButton lightButton;
    public final RadioButton moonButton;
    public final TextView aboutView;

    /**
     * Children are added in display order, because addView order sets the top-to-bottom layout.
     */
    public SettingsView(SwipeImeService swipeImeService) {
        super(swipeImeService);
        TextView textView = new TextView(swipeImeService);
        this.titleView = textView;
        LinearLayout languageRow = new LinearLayout(swipeImeService);
        this.languageLabel = new TextView(swipeImeService);
        this.spaceSwipeSwitch = new Switch(swipeImeService);
        LinearLayout themeRow = new LinearLayout(swipeImeService);
        this.themeLabel = new TextView(swipeImeService);
        RadioGroup radioGroup = new RadioGroup(swipeImeService);
        this.themeGroup = radioGroup;
        this.autoButton = new RadioButton(swipeImeService);
        this.lightButton = new RadioButton(swipeImeService);
        this.moonButton = new RadioButton(swipeImeService);
        TextView aboutText = new TextView(swipeImeService);
        this.aboutView = aboutText;
        // Vertical, so each row and spacer stacks below the previous one.
        setOrientation(LinearLayout.VERTICAL);
        setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        textView.setText("Settings");
        textView.setTextSize(14.0f);
        addView(textView);
        addView(createSpacer());
        languageRow.setOrientation(LinearLayout.HORIZONTAL);
        languageRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView languageText = this.languageLabel;
        languageText.setText("Переключение языка свайпом на пробеле");
        languageText.setTextSize(12.0f);
        // A width of 0 with weight 1 makes the label take the remaining row width, which pushes
        // the switch to the right edge; the theme label uses the same layout.
        languageText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        SharedPreferences sharedPreferences = swipeImeService.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
        // The switch is on when the key has never been saved.
        this.spaceSwipeSwitch.setChecked(sharedPreferences.getBoolean("space_swipe_lang", true));
        this.spaceSwipeSwitch.setOnCheckedChangeListener(new SpaceSwipeToggleListener(swipeImeService, this));
        languageRow.addView(this.languageLabel);
        languageRow.addView(this.spaceSwipeSwitch);
        addView(languageRow);
        addView(createSpacer());
        themeRow.setOrientation(LinearLayout.HORIZONTAL);
        themeRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView themeText = this.themeLabel;
        themeText.setText("Тема");
        themeText.setTextSize(12.0f);
        themeText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        themeRow.addView(themeText);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);
        this.autoButton.setText("auto");
        this.lightButton.setText("\u2600");
        this.moonButton.setText("🌙");
        radioGroup.addView(this.autoButton);
        radioGroup.addView(this.lightButton);
        radioGroup.addView(this.moonButton);
        SharedPreferences themePreferences = swipeImeService.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
        // 0 = auto, 1 = light, 2 = dark
        int themeMode = themePreferences.getInt("theme_mode", 0);
        // Mode 1 checks the light button and 2 the moon button; any other stored value, including
        // the default 0, falls back to auto.
        if (themeMode != 1) {
            if (themeMode != 2) {
                radioGroup.check(this.autoButton.getId());
            } else {
                radioGroup.check(this.moonButton.getId());
            }
        } else {
            radioGroup.check(this.lightButton.getId());
        }
        // The listener is attached only after the saved mode is checked, so restoring the state
        // does not trigger it.
        radioGroup.setOnCheckedChangeListener(new ThemeModeListener(swipeImeService, this));
        themeRow.addView(radioGroup);
        addView(themeRow);
        addView(createSpacer());
        TextView aboutLink = this.aboutView;
        aboutLink.setText("О разработчике");
        aboutLink.setTextSize(13.0f);
        aboutLink.setOnClickListener(new AboutClickListener(this, 2));
        addView(aboutLink);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result, e.g. 14dp at
     * density 2.625 gives 36.75, stored as 36.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Each call returns a new full-width Space 14dp tall, because a view can have only one parent.
     */
    public final Space createSpacer() {
        Space space = new Space(getContext());
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(14)));
        return space;
    }

    /**
     * isDark picks the first value of each color pair. The background and primary text values swap
     * between modes. The title and theme label use the secondary color, the other labels and the
     * radio buttons use the primary color, and the about label has its own pair.
     */
    public final void applyTheme(boolean isDark) {
        setBackgroundColor(isDark ? -16777216 : -1);
        int primaryColor = isDark ? -1 : -16777216;
        int secondaryColor = isDark ? -3355444 : -12303292;
        this.aboutView.setTextColor(isDark ? -16718337 : -16746548);
        this.titleView.setTextColor(secondaryColor);
        this.languageLabel.setTextColor(primaryColor);
        this.themeLabel.setTextColor(secondaryColor);
        this.autoButton.setTextColor(primaryColor);
        this.lightButton.setTextColor(primaryColor);
        this.moonButton.setTextColor(primaryColor);
    }

    public final Function0 getOnAboutClick() {
        return this.onAboutClick;
    }

    public final Function0 getOnThemeChanged() {
        return this.onThemeChanged;
    }

    /**
     * Only stores the callback; nothing in this class invokes it.
     */
    public final void setOnAboutClick(Function0 callback) {
        this.onAboutClick = callback;
    }

    public final void setOnThemeChanged(Function0 callback) {
        this.onThemeChanged = callback;
    }
}
