/*
 * Each test builds a fresh harness with start, writes preferences straight into the app's
 * SharedPreferences, presses keys as touches, and asserts on the field's text, the service's
 * fields or the stored preferences. Several tests change a preference between presses without
 * restarting input, showing that the service rereads it on its own. The last test sends the app's
 * own broadcasts and waits on the service's reload flag under its lock.
 */
package com.garvalor.swipekeys.ime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.RectF;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.autocorrect.DictionaryFiles;
import app.autocorrect.ExclusionStore;
import app.clipboard.ToolbarPanel;
import app.emoji.usage.UsageEntry;
import app.ime.ui.ClipboardView;
import app.ime.ui.KeyboardView;
import app.ime.ui.SettingsView;
import app.ime.ui.SwipeGesture;
import app.ime.ui.SymbolPanel;
import app.keyboard.KeyboardLayouts;
import app.keyboard.Language;

import com.garvalor.swipekeys.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One test a keyboard job, pressing the keys of the bound service as touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class KeyboardJobsTest {
    static final int TEXT = InputType.TYPE_CLASS_TEXT;
    /**
     * Expected ARGB values of keyboardView.backgroundColor under the dark and light themes.
     */
    static final int DARK_KEYS = 0xFF181818;
    static final int LIGHT_KEYS = 0xFFD1D1D1;
    /**
     * Replaced on every start call, so a test can bind a second field partway through.
     */
    ImeHarness ime;

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static void set(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the next press reads it.
        prefs("swipekeys_prefs").edit().putBoolean(key, value).commit();
    }

    void start(int type, int options) {
        ime = new ImeHarness(type, options);
    }

    @Test
    public void lettersShiftOnceCapsLockAndSwipes() {
        start(TEXT, 0);
        // Traced: auto-cap gives H, one shift capitalises only a, a double shift locks caps for c
        // and d, and the next shift unlocks it before e; swiping f up gives F and g down gives &.
        ime.tap("ch_h", "ch_i", "shift", "ch_a", "ch_b", "shift", "shift", "ch_c", "ch_d", "shift", "ch_e");
        ime.key("ch_f", SwipeGesture.SWIPE_UP);
        ime.key("ch_g", SwipeGesture.SWIPE_DOWN);
        assertEquals("HiAbCDeF&", ime.text());
        // Two thumbs rolling over: t goes down, space goes down, t lifts, then space lifts.
        KeyboardView view = ime.service.keyboardView;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            RectF rect = ImeHarness.rectOf(view, i == 0 ? "ch_t" : "space");
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = rect.centerX();
            at[i].y = rect.centerY();
        }
        // These go to keyboardView directly, so the rect centres are already in its coordinates.
        // The pointer-down event carries index 1 in its action bits, and the pointer-up event
        // carries index 0, which lifts t first.
        ImeHarness.touch(view, MotionEvent.ACTION_DOWN, at[0].x, at[0].y);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        ImeHarness.touch(view, MotionEvent.ACTION_UP, at[1].x, at[1].y);
        ImeHarness.idle(100);
        // The roll-over commits only t; the space press adds nothing.
        assertEquals("HiAbCDeF&t", ime.text());
    }

    @Test
    public void capitalAtSentenceStartAndAfterPunctuationUndoneByBackspace() {
        set("auto_cap_after_punct", true);
        start(TEXT, 0);
        // The expected text shows that backspace right after an auto-capital turns H back into h
        // instead of deleting it. The settings key types a dot, the emoji key types a comma, and
        // only the letter after the dot is capitalised.
        ime.tap("ch_h", "backspace", "ch_i", "settings", "space", "ch_o", "emoji", "space", "ch_k");
        assertEquals("hi. O, k", ime.text());
        set("auto_cap_after_punct", false);
        ime.tap("settings", "space", "ch_x");
        // Turning the preference off mid-test leaves x lowercase after the dot.
        assertEquals("hi. O, k. x", ime.text());
    }

    @Test
    public void spaceDoubleSpaceDotSpaceAfterPunctuationSwipeAndDrag() {
        set("double_space_dot", true);
        set("space_after_punct", true);
        start(TEXT, 0);
        ime.tap("ch_a", "space", "space", "ch_b", "emoji", "space", "num_1", "settings", "num_2");
        // The double space after a becomes ". ", and no space is added between the dot and 2.
        assertEquals("A. b, 1.2", ime.text());
        ime.key("space", SwipeGesture.SWIPE_LEFT);
        assertEquals(Language.RU, ime.service.language);
        set("space_swipe_lang", false);
        ime.key("space", SwipeGesture.SWIPE_RIGHT);
        assertEquals(Language.RU, ime.service.language);
        // Once space swiping is off, a right swipe keeps RU and types a space; the text is now 10
        // characters long.
        assertEquals("A. b, 1.2 ", ime.text());
        ime.key("space", SwipeGesture.CURSOR_LEFT);
        assertEquals("A. b, 1.2 ", ime.text());
        // One cursor step left moves the caret from 10 to 9 without editing.
        assertEquals(9, ime.field.getSelectionStart());
    }

    @Test
    public void backspaceGraphemeWordForwardAndHold() {
        start(TEXT, 0);
        ime.field.setText("go home  x\u2764\ufe0f");
        ime.field.setSelection(ime.field.length());
        // The heart and its variation selector are two chars but are removed by one press.
        ime.tap("backspace");
        assertEquals("go home  x", ime.text());
        ime.tap("backspace");
        ime.key("backspace", SwipeGesture.SWIPE_LEFT);
        // A plain backspace removes the last space; swiping left then removes "home " back to the
        // previous word.
        assertEquals("go ", ime.text());
        ime.field.setText("go abcdef");
        ime.field.setSelection(4);
        ime.key("backspace", SwipeGesture.SWIPE_RIGHT);
        // Swiping right deletes forward from index 4, removing the b.
        assertEquals("go acdef", ime.text());
        ime.field.setSelection(ime.field.length());
        ime.hold("backspace", ime.service.keyboardView.longPressTimeout + 250);
        // The hold runs repeat deletion, removing three chars from "go acdef".
        assertEquals("go ac", ime.text());
        ime.field.setSelection(1, 4);
        ime.tap("backspace");
        // With a selection of 1 to 4, the selected text "o a" is removed as one edit.
        assertEquals("gc", ime.text());
    }

    @Test
    public void enterTypesNewlineOrRunsTheFieldsAction() {
        start(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        ime.tap("ch_a", "enter", "ch_b");
        // In a multi-line field enter types a newline, and the letter after it is capitalised.
        assertEquals("A\nB", ime.text());
        start(TEXT, EditorInfo.IME_ACTION_SEARCH);
        // A one-slot array lets the listener lambda record the action id.
        int[] action = {0};
        ime.field.setOnEditorActionListener((v, id, event) -> {
            action[0] = id;
            return true;
        });
        ime.tap("ch_a", "enter");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // In a single-line search field enter runs the action and types nothing.
        assertEquals("A", ime.text());
    }

    @Test
    public void languageKeySwitchesTheLetters() {
        start(TEXT, 0);
        ime.tap("lang", "ch_п", "ch_р", "lang", "ch_o");
        // п is auto-capitalised at the start; after switching back, ch_o is a Latin o.
        assertEquals("Прo", ime.text());
    }

    @Test
    public void layoutsNumberRowSymbolsNumpadAndBack() {
        start(TEXT, 0);
        ime.tap("num_1", "numpad", "2", "op_plus", "sym_from_numpad", "sym_@", "sym2", "sym_√", "sym1", "sym_?", "abc", "ch_a");
        assertEquals("12+@√?A", ime.text());
        set("number_row", false);
        ime.tap("lang");
        // With the number row off, the Russian layout's rows equal the plain letters layout.
        assertEquals(KeyboardLayouts.ruLettersLayout.rows, ime.service.currentRows());
        ime.tap("ch_й");
        assertEquals("12+@√?Aй", ime.text());
    }

    @Test
    public void emojiPanelInsertsRecordsRecentAndClosesOnPull() {
        start(TEXT, 0);
        ime.key("emoji", SwipeGesture.SWIPE_UP);
        SymbolPanel panel = ime.service.symbolPanel;
        assertSame(panel, ime.service.panelContainer.getChildAt(0));
        assertEquals(View.VISIBLE, ime.service.panelContainer.getVisibility());
        // Grid child 64 is the heart that the next assertion expects.
        panel.symbolGrid.getChildAt(64).performClick();
        ImeHarness.idle(100);
        assertEquals("\u2764\ufe0f", ime.text());
        // The first use records count 1 under the emoji's id, stores it in preferences and puts it
        // first in the recent row.
        assertEquals(1, ((UsageEntry) panel.store.usageById.get("emoji_064")).count);
        assertTrue(prefs("swipekeys_emoji_usage").getString("emoji_usage", "").contains("emoji_064"));
        assertEquals("\u2764\ufe0f", ((TextView) panel.recentRow.getChildAt(0)).getText().toString());
        View scroll = panel.getChildAt(2);
        // The pull is 10 px more than dp(50), and the whole drag goes to the panel's third child.
        float pull = ime.service.dp(50) + 10;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            ImeHarness.touch(scroll, action, 20, action == MotionEvent.ACTION_DOWN ? 10 : 10 + pull);
        }
        // 500 ms lets the close finish before checking that no panel is active and the container
        // is gone.
        ImeHarness.idle(500);
        assertEquals(ToolbarPanel.NONE, ime.service.activePanel);
        assertEquals(View.GONE, ime.service.panelContainer.getVisibility());
    }

    @Test
    public void clipboardPanelKeepsCopiesAndPastes() {
        start(TEXT, 0);
        ClipboardManager clipboard = (ClipboardManager) ime.service.clipboardManager.getValue();
        // "first" is copied twice, so the history must hold three items.
        for (String copied : new String[]{"first", "second", "first", "third"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", copied));
        }
        ImeHarness.idle(10);
        String history = prefs("swipekeys_clipboard_history").getString("items", "");
        // The stored JSON lists them newest first, third then first then second, and the repeated
        // copy counts as one item moved to the front.
        assertTrue(history, history.matches("\\[\\{\"text\":\"third\".*\"first\".*\"second\".*"));
        ime.key("numpad", SwipeGesture.SWIPE_UP);
        ClipboardView view = ime.service.clipboardView;
        assertSame(view, ime.service.panelContainer.getChildAt(0));
        assertEquals(3, view.itemList.getChildCount());
        // Child 1 is "first"; by default pasting closes the panel.
        view.itemList.getChildAt(1).performClick();
        assertEquals("first", ime.text());
        assertEquals(ToolbarPanel.NONE, ime.service.activePanel);
        set("close_clipboard_after_paste", false);
        ime.key("numpad", SwipeGesture.SWIPE_DOWN);
        view.itemList.getChildAt(0).performClick();
        // With closing off, pasting child 0 appends "third", and the panel stays open.
        assertEquals("firstthird", ime.text());
        assertEquals(ToolbarPanel.CLIPBOARD, ime.service.activePanel);
    }

    @Test
    public void settingsPanelTogglesSpaceSwipeSetsThemeAndOpensAbout() {
        start(TEXT, 0);
        ime.key("settings", SwipeGesture.SWIPE_UP);
        SettingsView settings = ime.service.settingsView;
        assertSame(settings, ime.service.panelContainer.getChildAt(0));
        // Without a stored theme, this non-night configuration gives light keys.
        assertEquals(LIGHT_KEYS, ime.service.keyboardView.backgroundColor);
        settings.spaceSwipeSwitch.performClick();
        assertFalse(prefs("swipekeys_prefs").getBoolean("space_swipe_lang", true));
        settings.moonButton.performClick();
        // The moon button stores theme_mode 2 and repaints the keys dark at once.
        assertEquals(2, prefs("swipekeys_prefs").getInt("theme_mode", 0));
        assertEquals(DARK_KEYS, ime.service.keyboardView.backgroundColor);
        settings.aboutView.performClick();
        // Robolectric's shadow records the started intent, which must open MainActivity's about
        // screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("about", started.getStringExtra("open_screen"));
    }

    @Test
    public void panelLeavesTheBottomRowSoItsKeyClosesIt() {
        start(TEXT, 0);
        ime.key("settings", SwipeGesture.SWIPE_UP);
        assertEquals(ToolbarPanel.SETTINGS, ime.service.activePanel);
        // A second swipe on the same key closes the panel, because that key still receives touches
        // while the panel is open.
        ime.key("settings", SwipeGesture.SWIPE_UP);
        assertEquals(ToolbarPanel.NONE, ime.service.activePanel);
        ime.tap("ch_a");
        assertEquals("A", ime.text());
    }

    @Test
    public void symbolPreviewShowsWhatTheKeyWouldType() {
        set("symbol_preview", true);
        start(TEXT, 0);
        KeyboardView view = ime.service.keyboardView;
        RectF g = ImeHarness.rectOf(view, "ch_g");
        ImeHarness.touch(view, MotionEvent.ACTION_DOWN, g.centerX(), g.centerY());
        assertTrue(ime.service.previewPopup.isShowing());
        assertEquals("G", ime.service.previewText.getText().toString());
        ImeHarness.touch(view, MotionEvent.ACTION_MOVE, g.centerX(), g.centerY() + 100);
        // Moving 100 px down before lifting switches the preview to the key's swipe-down symbol.
        assertEquals("&", ime.service.previewText.getText().toString());
        ImeHarness.touch(view, MotionEvent.ACTION_UP, g.centerX(), g.centerY() + 100);
        ImeHarness.idle(100);
        assertFalse(ime.service.previewPopup.isShowing());
        set("symbol_preview", false);
        ImeHarness.touch(view, MotionEvent.ACTION_DOWN, g.centerX(), g.centerY());
        // With preview turned off and input not restarted, the next press shows no popup.
        assertFalse(ime.service.previewPopup.isShowing());
    }

    @Test
    @Config(qualifiers = "+night")
    public void themeFollowsNightModeUnlessSet() {
        start(TEXT, 0);
        // The night qualifier makes the default theme dark.
        assertEquals(DARK_KEYS, ime.service.keyboardView.backgroundColor);
        prefs("swipekeys_prefs").edit().putInt("theme_mode", 1).commit();
        // The stored theme_mode 1 takes effect when input starts again, and it overrides night
        // mode for both the keys and the suggestion bar.
        ime.service.onStartInputView(ime.service.editorInfo, false);
        assertEquals(LIGHT_KEYS, ime.service.keyboardView.backgroundColor);
        assertFalse(ime.service.suggestionBar.dark);
    }

    @Test
    public void windowInsetsKeepTheKeysAboveTheNavigationBar() {
        start(TEXT, 0);
        ime.service.inputRoot.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 63)).build());
        // The bottom system inset becomes the input root's bottom padding.
        assertEquals(63, ime.service.inputRoot.getPaddingBottom());
    }

    @Test
    public void broadcastsReloadSettingsUserDataAndDictionaries() throws Exception {
        start(TEXT, 0);
        SwipeImeService service = ime.service;
        prefs("swipekeys_prefs").edit().putBoolean("symbol_preview", true).commit();
        send("SETTINGS_CHANGED");
        assertTrue(service.keyboardView.symbolPreviewEnabled);

        ExclusionStore exclusions = (ExclusionStore) service.exclusionStore.getValue();
        // An in-memory word that is not in the stored data must be dropped by the reload.
        service.personalSuggestionStore().knownWords.add("stale");
        prefs("swipekeys_auto_correct_exclusions").edit().putString("exclusions",
                "[{\"key\":\"teh\\tthe\",\"originalWord\":\"teh\",\"correctedWord\":\"the\"}]").commit();
        prefs("swipekeys_personal_suggestions").edit().putString("words",
                "[{\"key\":\"friend\",\"word\":\"friend\",\"count\":5}]").commit();
        send("USER_DATA_CHANGED");
        assertTrue(exclusions.entries.containsKey("teh\tthe"));
        assertEquals(5, service.personalSuggestionStore().words.get("friend").count);
        assertFalse(service.personalSuggestionStore().knownWords.contains("stale"));

        // Loads the English index before the files change, so the reload replaces an index that is
        // already loaded.
        service.getSuggestionEngine().getEnIndex();
        DictionaryFiles files = new DictionaryFiles(service);
        File dir = new File(files.rootDir, "v2");
        dir.mkdirs();
        for (String name : DictionaryFiles.FILE_NAMES) {
            // Each English file maps zebra to crossing and each other file maps a Russian pair,
            // one tab-separated line each.
            Files.writeString(new File(dir, name).toPath(), name.contains("en") ? "zebra\tcrossing\n" : "зебра\tполосатая\n");
        }
        files.setActiveVersion("v2");
        send("SUGGESTION_DICTIONARY_UPDATED");
        // The reload is polled for up to 500 times 10 ms, and the final idle runs anything it
        // posted back to the main looper.
        for (int i = 0; i < 500 && pending(service); i++) {
            Thread.sleep(10);
        }
        ImeHarness.idle(10);
        ime.tap("ch_z", "ch_e", "ch_b", "ch_r", "ch_a", "space");
        // The first chip after "zebra " comes from the new files.
        assertEquals("crossing", ime.chips().get(0));
    }

    static boolean pending(SwipeImeService service) {
        // Reads the flag under the same lock the service uses to set it.
        synchronized (service.dictionaryReloadLock) {
            return service.dictionaryReloadPending;
        }
    }

    void send(String action) {
        // Sending to the service's own package keeps the intent inside the app; the short idle
        // lets the receiver run before the caller asserts.
        ime.service.sendBroadcast(new Intent("com.example.swipekeys." + action).setPackage(ime.service.getPackageName()));
        ImeHarness.idle(10);
    }
}
