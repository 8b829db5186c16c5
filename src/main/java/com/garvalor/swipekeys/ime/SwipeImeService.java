package com.garvalor.swipekeys.ime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.swipekeys.MainActivity;

import app.autocorrect.CorrectionStatStore;
import app.autocorrect.DictionaryWordStat;
import app.autocorrect.ExclusionStore;
import app.autocorrect.PersonalSuggestionStore;
import app.autocorrect.PreviousWordMatcher;
import app.autocorrect.ScoredSuggestion;
import app.autocorrect.Suggestion;
import app.autocorrect.SuggestionEngine;
import app.autocorrect.SuggestionIndex;
import app.autocorrect.SuggestionKind;
import app.autocorrect.TransitionStat;
import app.autocorrect.UsageStat;
import app.autocorrect.UsageStore;
import app.autocorrect.WordLookup;
import app.autocorrect.WordPredicate;
import app.autocorrect.WordStat;
import app.captcha.WarmupTask;
import app.clipboard.ActionHandler;
import app.clipboard.AutoCorrectUndo;
import app.clipboard.CalculatorSuggestion;
import app.clipboard.ClipChangeListener;
import app.clipboard.ClipboardHistoryItem;
import app.clipboard.ClipboardHistoryStore;
import app.clipboard.InsetsListener;
import app.clipboard.ItemComparator;
import app.clipboard.KeyboardKeyPosition;
import app.clipboard.KeyboardLayout;
import app.clipboard.LanguageWordComparator;
import app.clipboard.LayoutResetTask;
import app.clipboard.RussianCase;
import app.clipboard.RussianGenderNumber;
import app.clipboard.RussianGrammarContext;
import app.clipboard.ScoredAutoCorrectCandidate;
import app.clipboard.ServiceFactory;
import app.clipboard.ServiceTask;
import app.clipboard.SuggestionComparator;
import app.clipboard.SwipeImeCallback;
import app.clipboard.SwipeKeysBroadcastReceiver;
import app.clipboard.TieBreakingComparator;
import app.clipboard.ToolbarPanel;
import app.clipboard.TouchConsumer;
import app.clipboard.UserWordRecorder;
import app.clipboard.ViewPreDrawListener;
import app.emoji.usage.RecentStore;
import app.ime.key.KeyDispatcher;
import app.ime.ui.ClipboardView;
import app.ime.ui.KeyboardView;
import app.ime.ui.SettingsView;
import app.ime.ui.SuggestionAction;
import app.ime.ui.SuggestionBar;
import app.ime.ui.SuggestionItem;
import app.ime.ui.SymbolPanel;
import app.keyboard.KeyDef;
import app.keyboard.KeyKind;
import app.keyboard.KeyboardLayouts;
import app.keyboard.Language;
import app.keyboard.Layout;
import app.settings.SettingsPrefs;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keyboard. Its input view stacks the suggestion bar over the key view, with a panel container
 * laid over both for the emoji, clipboard and settings panels. KeyDispatcher handles the keys and
 * calls back into the state and helpers kept here.
 */
public final class SwipeImeService extends InputMethodService {
    /** Two spaces within this time after a word make ". " (double_space_dot). */
    private static final long DOUBLE_SPACE_MS = 1000L;
    /** Endings by RussianCase ordinal, and last letters by RussianGenderNumber ordinal, for grammarScore. */
    private static final String[][] CASE_ENDINGS = {{"а", "я", "о", "е", "ы", "и", "ь", "й"}, {"а", "я", "ы", "и", "ов", "ев", "ей"},
            {"у", "ю", "е", "и", "ам", "ям"}, {"у", "ю", "о", "е", "ь", "ы", "и"}, {"ом", "ем", "ой", "ей", "ами", "ями", "ью"}, {"е", "и", "ах", "ях"}};
    /**
     * Indexed in the same order as adjectiveEndings in grammarContext, whose position picks the
     * RussianGenderNumber, so reordering one means reordering the other.
     */
    private static final String[] GENDER_LETTERS = {"аяь", "бвгджзйклмнпрстфхцчшщь", "ое", "ыи"};
    /** Each letter's key on the letter layouts: x the share of the row's width to its centre, y the row. */
    private static final HashMap<Character, KeyboardKeyPosition> KEY_POSITIONS = new HashMap<>();

    static {
        for (Layout layout : new Layout[]{KeyboardLayouts.enLettersLayout, KeyboardLayouts.ruLettersLayout}) {
            int y = 0;
            for (List<KeyDef> row : layout.rows) {
                float total = 0f;
                for (KeyDef key : row) {
                    total += key.weight;
                }
                float x = 0f;
                for (KeyDef key : row) {
                    if (key.kind == KeyKind.CHAR && key.lowerLabel.length() == 1 && Character.isLetter(key.lowerLabel.charAt(0))) {
                        // x is the middle of the key's weighted span: with weights 1, 1 and 2 the
                        // third key gets (2 + 1) / 4 = 0.75.
                        KEY_POSITIONS.put(key.lowerLabel.charAt(0), new KeyboardKeyPosition((x + key.weight / 2f) / total, y));
                    }
                    x += key.weight;
                }
                y++;
            }
        }
    }

    // Helpers made on first use; kind 12 is the system clipboard manager.
    public final Lazy recentStore = LazyKt.lazy(new ServiceFactory(this, 4));
    public final Lazy clipboardStore = LazyKt.lazy(new ServiceFactory(this, 5));
    public final Lazy suggestionEngine = LazyKt.lazy(new ServiceFactory(this, 6));
    public final Lazy exclusionStore = LazyKt.lazy(new ServiceFactory(this, 7));
    public final Lazy correctionStats = LazyKt.lazy(new ServiceFactory(this, 8));
    public final Lazy usageStore = LazyKt.lazy(new ServiceFactory(this, 9));
    public final Lazy personalStore = LazyKt.lazy(new ServiceFactory(this, 10));
    public final Lazy clipboardManager = LazyKt.lazy(new ServiceFactory(this, 12));

    /** The broadcast receiver sets dictionaryReloadPending and ServiceTask 1 clears it, both under the lock. */
    public final Object dictionaryReloadLock = new Object();
    public boolean dictionaryReloadPending;
    public final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    public SwipeKeysBroadcastReceiver receiver;
    public ClipChangeListener clipListener;

    /**
     * Any system language other than English starts the keyboard in Russian.
     */
    public Language language = "en".equals(Locale.getDefault().getLanguage()) ? Language.EN : Language.RU;
    public KeyboardLayout keyboardLayout = KeyboardLayout.ALPHA;
    public ToolbarPanel activePanel = ToolbarPanel.NONE;
    public EditorInfo editorInfo;

    // Shift is one-shot, locked, or automatic at a sentence's start.
    public boolean shiftOnce;
    public boolean capsLock;
    public boolean autoShift;
    public long lastShiftTapTime;
    /** The lower-case letter that auto-shift made a capital, for a backspace right after. */
    public String autoCapitalizedText;
    /** The last autocorrection on space, for a backspace right after. */
    public AutoCorrectUndo lastAutoCorrection;
    /** The text before the cursor that the last key of this keyboard left; onUpdateSelection leaves that to the key. */
    public String keyedText;
    /** True while the space before the cursor was added by the keyboard, not typed. */
    public boolean autoSpaceInserted;
    /** Uptime of the last space, 0 after any other key; two quick spaces make ". ". */
    public long lastInputTime;
    /** Normalized word the user last put in on purpose (typed, pasted, picked, or kept by an undo); it is not corrected. */
    public String lastTypedWord;
    /** The correction the bar offers for the word being typed. */
    public String pendingCorrection;
    public List<SuggestionItem> currentSuggestions = CollectionsKt.emptyList();
    /** True until the panel container has been given the height of the bar and keys. */
    public boolean layoutPending;
    /**
     * The last bottom inset applied as padding; insetsChanged compares new insets against it.
     */
    public int bottomInset;

    public FrameLayout inputRoot;
    public LinearLayout contentView;
    public SuggestionBar suggestionBar;
    public KeyboardView keyboardView;
    public FrameLayout panelContainer;
    public SymbolPanel symbolPanel;
    public ClipboardView clipboardView;
    public SettingsView settingsView;
    public PopupWindow previewPopup;
    public TextView previewText;
    public View anchorView;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new SwipeKeysBroadcastReceiver(this, 0);
        IntentFilter filter = new IntentFilter("com.example.swipekeys.SETTINGS_CHANGED");
        filter.addAction("com.example.swipekeys.USER_DATA_CHANGED");
        filter.addAction("com.example.swipekeys.SUGGESTION_DICTIONARY_UPDATED");
        // The companion app sends these to this package only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 there is no export flag to pass.
            registerReceiver(receiver, filter);
        }
        clipListener = new ClipChangeListener(this);
        ((ClipboardManager) clipboardManager.getValue()).addPrimaryClipChangedListener(clipListener);
        // Runs on its own thread, so onCreate returns without waiting for it.
        new Thread(new WarmupTask(this, language, false), "SwipeKeysWarmup").start();
    }

    @Override
    public void onDestroy() {
        // Both registrations made in onCreate are undone here, before super.
        unregisterReceiver(receiver);
        ((ClipboardManager) clipboardManager.getValue()).removePrimaryClipChangedListener(clipListener);
        hidePreview();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        inputRoot = new FrameLayout(this);
        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        suggestionBar = new SuggestionBar(this, new ActionHandler(this, 0));
        keyboardView = new KeyboardView(this, new ServiceFactory(this, 11), new KeyDispatcher(2, this), new ActionHandler(this, 1));
        contentView.addView(suggestionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.addView(keyboardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputRoot.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Laid over the bar and the key rows above the bottom row; showPanel gives it their height.
        panelContainer = new FrameLayout(this);
        panelContainer.setVisibility(View.GONE);
        panelContainer.setOnTouchListener(new TouchConsumer());
        // Added after the content, so it draws and takes touches on top; its height stays 0 until
        // applyPendingLayout sets it.
        inputRoot.addView(panelContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Panels built for an earlier input view are dropped; updatePanels makes new ones when
        // they are opened.
        symbolPanel = null;
        clipboardView = null;
        settingsView = new SettingsView(this);
        settingsView.setOnThemeChanged(new ServiceFactory(this, 3));
        settingsView.setOnAboutClick(() -> {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("open_screen", "about"));
            return Unit.INSTANCE;
        });
        previewText = new TextView(this);
        previewText.setGravity(Gravity.CENTER);
        previewText.setTextSize(26.0f);
        // The symbol preview is a fixed 48 dp square.
        previewPopup = new PopupWindow(previewText, dp(48), dp(48));
        // As a non-touchable popup it lets touches reach the keys below, and with clipping off it
        // may reach past the screen's edges.
        previewPopup.setTouchable(false);
        previewPopup.setClippingEnabled(false);
        anchorView = keyboardView;
        inputRoot.setOnApplyWindowInsetsListener(new InsetsListener(this));
        // Themes the views just made; onStartInputView reloads again for each field.
        reloadSettings(this);
        return inputRoot;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Set before the reset, because updateAutoShift inside it reads this field's input type.
        editorInfo = info;
        resetKeyboardState();
        reloadSettings(this);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The panel is closed before the view goes, so the next field starts without one.
        closePanel();
        hidePreview();
        super.onFinishInputView(finishingInput);
    }

    /**
     * The cursor moved, or the text changed other than by a key of this keyboard (a tap elsewhere, a paste,
     * the app's own edit): the chips and the auto-shift follow the text before the new cursor.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (textBeforeCursor().equals(keyedText)) {
            return;
        }
        // Cleared, so a later return to the same text is handled here again.
        keyedText = null;
        updateAutoShift();
        updateShiftState();
        refreshSuggestions();
    }

    /** Rereads the settings: the theme pass themes every view, rereads the preview and number-row settings and refreshes the bar. */
    public static void reloadSettings(SwipeImeService service) {
        new ServiceFactory(service, 3).invoke();
    }

    /** Pulled down past a panel's top: the panel slides away once this touch is handled. */
    public static void dismissPanelAfterPull(SwipeImeService service) {
        if (service.panelContainer != null) {
            service.panelContainer.post(new ServiceTask(service, 0));
        }
    }

    public static boolean isLayoutPending(SwipeImeService service) {
        return service.layoutPending;
    }

    public static boolean isPunctuation(char c) {
        return ".,!?;:…".indexOf(c) >= 0;
    }

    /** Text with no letter, such as a digit or a symbol, leaves a pending auto-shift for the next letter. */
    public static boolean preservesShift(String text) {
        // An empty text also keeps the shift.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String normalize(String word) {
        return PersonalSuggestionStore.normalize(word);
    }

    /** The run of letters that ends the text: the word being typed. */
    public static String extractTypedPrefix(String text) {
        // Stops at any non-letter: "don't" gives "t", "abc1" gives "", and a trailing space gives
        // "".
        int start = text.length();
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
            start--;
        }
        return text.substring(start);
    }

    public static String extractWord(String text) {
        return normalize(extractTypedPrefix(text));
    }

    public final SuggestionEngine getSuggestionEngine() {
        return (SuggestionEngine) suggestionEngine.getValue();
    }

    public final PersonalSuggestionStore personalSuggestionStore() {
        return (PersonalSuggestionStore) personalStore.getValue();
    }

    /** The personal store's ContextFilter: UserWordRecorder holds the body. */
    public final boolean recordDefaultSuggestionTransition(List<String> previousWords, String word, int count) {
        return (Boolean) new UserWordRecorder(3, this, SwipeImeService.class, "recordDefaultSuggestionTransition", "recordDefaultSuggestionTransition(Ljava/util/List;Ljava/lang/String;I)Z", 0, 0).invoke(previousWords, word, count);
    }

    // ── Layouts and shift ───────────────────────────────────────────────────

    public final List<List<KeyDef>> currentRows() {
        Layout layout;
        if (keyboardLayout == KeyboardLayout.SYM_1) {
            layout = KeyboardLayouts.symbolsLayout;
        } else if (keyboardLayout == KeyboardLayout.SYM_2) {
            layout = KeyboardLayouts.altSymbolsLayout;
        } else if (keyboardLayout == KeyboardLayout.NUMPAD) {
            layout = KeyboardLayouts.numpadLayout;
        } else {
            // Read on each call, so a change to the number row shows on the next layout pass.
            boolean numberRow = SettingsPrefs.prefs(this).getBoolean("number_row", true);
            if (language == Language.EN) {
                layout = numberRow ? KeyboardLayouts.enLettersNumberRowLayout : KeyboardLayouts.enLettersLayout;
            } else {
                layout = numberRow ? KeyboardLayouts.ruLettersNumberRowLayout : KeyboardLayouts.ruLettersLayout;
            }
        }
        return (List) layout.rows;
    }

    public final void switchLayout(KeyboardLayout layout) {
        keyboardLayout = layout;
        refreshLayout();
    }

    public final void switchLanguage() {
        language = language == Language.RU ? Language.EN : Language.RU;
        refreshLayout();
    }

    /** The rows changed: the key view measures and hit-tests them anew. */
    public final void refreshLayout() {
        KeyboardView view = keyboardView;
        if (view != null) {
            // Without this, the old rectangles would still hit-test the previous keys until they
            // are rebuilt.
            view.keyRects.clear();
            view.requestLayout();
            view.invalidate();
        }
    }

    public final void updateShiftState() {
        if (keyboardView != null) {
            // Caps lock wins: while it is on, the one-shot indicator stays off even if shiftOnce
            // or autoShift is set.
            keyboardView.setShiftOnceActive(!capsLock && (shiftOnce || autoShift));
            keyboardView.setLockedKey(capsLock ? "shift" : null);
        }
    }

    /** On at the start of the text or of a line, and with auto_cap_after_punct after a sentence's end and a space. */
    private void updateAutoShift() {
        String before = textBeforeCursor();
        String trimmed = StringsKt.trimEnd(before).toString();
        // "Hi. " trims to "Hi.", which is shorter and ends with '.', so with auto_cap_after_punct
        // it is a sentence start; "Hi." with no space is not. A newline after the last non-space
        // character also counts.
        boolean sentenceStart = trimmed.isEmpty() || before.indexOf('\n', trimmed.length()) >= 0
                || (trimmed.length() < before.length() && ".!?…".indexOf(trimmed.charAt(trimmed.length() - 1)) >= 0 && SettingsPrefs.autoCapAfterPunctuation(this));
        // Never set under caps lock, nor in password or non-text fields.
        autoShift = sentenceStart && !capsLock && shouldShowSuggestions();
    }

    /** A new field: letters, no shift, no panel, nothing to undo. */
    public final void resetKeyboardState() {
        keyboardLayout = KeyboardLayout.ALPHA;
        shiftOnce = false;
        capsLock = false;
        lastShiftTapTime = 0L;
        autoCapitalizedText = null;
        lastAutoCorrection = null;
        lastTypedWord = null;
        autoSpaceInserted = false;
        lastInputTime = 0L;
        clearPendingState();
        closePanel();
        updateAutoShift();
        refreshLayout();
        // Runs after updateAutoShift, whose result it shows.
        updateShiftState();
    }

    // ── Typing ──────────────────────────────────────────────────────────────

    /** This keyboard commits text directly; any composing region the editor holds is ended, keeping its text. */
    public final void finishComposing(boolean hidePreview) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
        if (hidePreview) {
            hidePreview();
        }
    }

    public final void resetComposing(boolean hidePreview) {
        finishComposing(hidePreview);
        clearPendingState();
    }

    public final void clearPendingState() {
        pendingCorrection = null;
    }

    /** Put in by the user: ends the autocorrection undo, and the word it ends with is not corrected. */
    public final void noteTyped(String text) {
        lastAutoCorrection = null;
        lastTypedWord = extractWord(text);
    }

    public final void typeText(InputConnection ic, String text) {
        noteTyped(text);
        boolean punctuation = text.length() == 1 && isPunctuation(text.charAt(0));
        // Read before the commit: it is the character the new text follows, used both for the
        // space swap and for the digit test.
        CharSequence before = ic.getTextBeforeCursor(1, 0);
        // Punctuation takes the place of a space the keyboard added after a word.
        if (punctuation && autoSpaceInserted && before != null && " ".contentEquals(before)) {
            ic.deleteSurroundingText(1, 0);
        }
        // Cleared for every text, so only a mark typed right after the added space removes it.
        autoSpaceInserted = false;
        ic.commitText(text, 1);
        // With space_after_punct a space follows, except for a decimal point or comma after a digit.
        if (punctuation && SettingsPrefs.spaceAfterPunctuation(this) && !(before != null && before.length() == 1 && Character.isDigit(before.charAt(0)))) {
            // Marked as added, so the next mark takes its place: "Hi!" then "?" gives "Hi!? ".
            ic.commitText(" ", 1);
            autoSpaceInserted = true;
            updateAutoShift();
            updateShiftState();
        }
    }

    public final void handleSpace(InputConnection ic) {
        String before = textBeforeCursor();
        String word = extractTypedPrefix(before);
        // A word the user last put in on purpose, for example one kept by an undo, is left as
        // typed.
        boolean kept = normalize(word).equals(lastTypedWord);
        // Runs before the correction, because noteTyped clears lastAutoCorrection; called later,
        // it would wipe the undo recorded below.
        noteTyped(" ");
        long now = SystemClock.uptimeMillis();
        String correction = !kept && SettingsPrefs.autoCorrectEnabled(this) ? correctionFor(word) : null;
        // The exclusion key is the normalized typed word and the normalized correction joined by a
        // tab; a listed pair is never applied.
        if (correction != null && !((ExclusionStore) exclusionStore.getValue()).entries.containsKey(ExclusionStore.normalize(word) + "\t" + ExclusionStore.normalize(correction))) {
            // The word is replaced; the undo and the statistics remember the pair.
            ic.deleteSurroundingText(word.length(), 0);
            ic.commitText(correction + " ", 1);
            lastAutoCorrection = new AutoCorrectUndo(word, correction);
            ((CorrectionStatStore) correctionStats.getValue()).recordCorrection(0, 1, word, correction);
        } else if (before.endsWith(" ") && lastInputTime != 0L && now - lastInputTime < DOUBLE_SPACE_MS && SettingsPrefs.doubleSpaceDot(this)
                && before.length() > 1 && Character.isLetterOrDigit(before.charAt(before.length() - 2))) {
            // Two spaces within DOUBLE_SPACE_MS after a letter or digit: "word " plus a space
            // gives "word. ".
            ic.deleteSurroundingText(1, 0);
            ic.commitText(". ", 1);
            // Zeroed so that a third quick space is not taken as another double space.
            now = 0L;
        } else if (!(autoSpaceInserted && before.endsWith(" "))) {
            // A space the keyboard added after a word or a mark stands for this one.
            ic.commitText(" ", 1);
        }
        // Every path ends the added space, and lastInputTime keeps this space's time for the next
        // one.
        autoSpaceInserted = false;
        lastInputTime = now;
        updateAutoShift();
        updateShiftState();
    }

    public final void onEnterSent() {
        updateAutoShift();
        updateShiftState();
    }

    public final void moveCursor(int steps) {
        // After a cursor move, the space before the cursor can no longer be taken to be the
        // keyboard's.
        autoSpaceInserted = false;
        sendDownUpKeyEvents(steps < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /** Up to 64 characters before the cursor. */
    public final String textBeforeCursor() {
        InputConnection ic = getCurrentInputConnection();
        // A null connection or a null reply gives "". Only 64 characters are read, so a word or
        // expression that starts earlier is seen cut.
        CharSequence before = ic == null ? null : ic.getTextBeforeCursor(64, 0);
        return before == null ? "" : before.toString();
    }

    /** The last count words before the typed prefix in the current sentence: what the next word follows. */
    public final List<String> previousWords(int count, String text, String prefix) {
        String head = text.substring(0, text.length() - prefix.length());
        int sentenceEnd = -1;
        for (char end : ".!?…\n".toCharArray()) {
            sentenceEnd = Math.max(sentenceEnd, head.lastIndexOf(end));
        }
        ArrayList<String> words = new ArrayList<>();
        // Any run of non-letters separates words, so digits and apostrophes split too; the empty
        // part left by a leading separator is dropped.
        for (String part : head.substring(sentenceEnd + 1).split("[^\\p{L}]+")) {
            if (!part.isEmpty()) {
                words.add(part);
            }
        }
        return CollectionsKt.takeLast(words, count);
    }

    // ── Panels ──────────────────────────────────────────────────────────────

    /** Makes the panel that activePanel names, once per input view. */
    public final void updatePanels() {
        hidePreview();
        if (activePanel == ToolbarPanel.EMOJI && symbolPanel == null) {
            symbolPanel = new SymbolPanel(this, (RecentStore) recentStore.getValue(), new ActionHandler(this, 2),
                    new SwipeImeCallback(0, this, SwipeImeService.class, "dismissPanelAfterPull", "dismissPanelAfterPull()V", 0, 0, 0));
            symbolPanel.setDark(isDark());
        } else if (activePanel == ToolbarPanel.CLIPBOARD && clipboardView == null) {
            clipboardView = new ClipboardView(this, new ActionHandler(this, 3),
                    new SwipeImeCallback(0, this, SwipeImeService.class, "dismissPanelAfterPull", "dismissPanelAfterPull()V", 0, 0, 1));
            clipboardView.applyTheme(isDark());
        }
    }

    public final void showPanel(View panel) {
        FrameLayout container = panelContainer;
        if (container == null) {
            return;
        }
        hidePreview();
        // Cancelling a running dismiss keeps its end action from resetting the container after the
        // new panel is added.
        container.animate().cancel();
        new LayoutResetTask(container, 0).run();
        container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        // The panel covers the bar and the upper key rows at their height, known once they are laid out.
        layoutPending = true;
        // A height of 0 means the content has not been laid out yet, so the pre-draw listener
        // applies the layout then.
        if (contentView.getHeight() > 0) {
            applyPendingLayout();
        } else {
            container.getViewTreeObserver().addOnPreDrawListener(new ViewPreDrawListener(container, this));
        }
    }

    /** The bottom key row (123, language, emoji, space, settings, enter) stays uncovered, so its keys close the panel. */
    public final void applyPendingLayout() {
        layoutPending = false;
        // The rows as KeyboardView.rebuildKeyRects lays them out; the panel ends where the bottom row begins.
        KeyboardView view = keyboardView;
        float top = view.getPaddingTop() + (view.suggestionStripReserved ? 6f : view.edgePadding);
        float bottom = view.getHeight() - view.getPaddingBottom() - view.edgePadding;
        int rows = currentRows().size();
        // For example, with bottom - top of 300, a rowGap of 10 and 5 rows: (300 - 40) / 5 = 52
        // per row.
        float rowHeight = (bottom - top - view.rowGap * (rows - 1)) / rows;
        // Runs from the input root's top to where the bottom row begins: the key view's top, plus
        // its bottom edge, less one row.
        panelContainer.getLayoutParams().height = view.getTop() + (int) (bottom - rowHeight);
        panelContainer.requestLayout();
    }

    public final void closePanel() {
        activePanel = ToolbarPanel.NONE;
        if (panelContainer != null) {
            panelContainer.animate().cancel();
            new LayoutResetTask(panelContainer, 0).run();
        }
    }

    /** Slides the panel down and away. */
    public final void dismissPanel() {
        FrameLayout container = panelContainer;
        activePanel = ToolbarPanel.NONE;
        if (container != null) {
            // activePanel is NONE at once; the container is reset only when the 200 ms slide ends,
            // and a later cancel skips that end action.
            container.animate().translationY(container.getHeight()).alpha(0.0f).setDuration(200L).withEndAction(new LayoutResetTask(container, 1));
        }
    }

    public final void showClipboard() {
        activePanel = ToolbarPanel.CLIPBOARD;
        updatePanels();
        // updatePanels has just made the view if it was missing, because activePanel is CLIPBOARD.
        clipboardView.setItems(clipboardItems());
        showPanel(clipboardView);
    }

    public final void closeClipboard() {
        if (activePanel == ToolbarPanel.CLIPBOARD) {
            closePanel();
        }
    }

    public final void showSettings() {
        new ServiceFactory(this, 0).invoke();
    }

    /** Keeps the copied text first in the history; an older copy of it is dropped, and 50 texts are kept. */
    public final void refreshClipboard() {
        ClipData clip = ((ClipboardManager) clipboardManager.getValue()).getPrimaryClip();
        CharSequence copied = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        // Blank clips and clips without text are not recorded.
        if (copied == null || StringsKt.isBlank(copied)) {
            return;
        }
        String text = copied.toString();
        try {
            // If building the JSON throws, nothing is written and the history stays as it was.
            JSONArray items = new JSONArray().put(new JSONObject().put("text", text).put("updatedAtMs", System.currentTimeMillis()));
            for (ClipboardHistoryItem item : clipboardItems()) {
                // A copy of the same text further down is skipped, so copying again moves it to
                // the top with a new time; at most 50 entries are kept, the new one included.
                if (!item.text.equals(text) && items.length() < 50) {
                    items.put(new JSONObject().put("text", item.text).put("updatedAtMs", item.updatedAtMs));
                }
            }
            ((ClipboardHistoryStore) clipboardStore.getValue()).prefs.edit().putString("items", items.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /** The clipboard history, newest first. */
    public final List<ClipboardHistoryItem> clipboardItems() {
        return CollectionsKt.sortedWith(((ClipboardHistoryStore) clipboardStore.getValue()).loadItems(), new ItemComparator(0));
    }

    // ── Theme, preview, insets ──────────────────────────────────────────────

    /** theme_mode 0 follows the system's night mode, 1 is light, 2 dark. */
    public final boolean isDark() {
        int mode = SettingsPrefs.themeMode(this);
        // The night bits of uiMode are read only in mode 0; any value other than 1 or 2 behaves as
        // 0.
        return mode == 2 || (mode != 1 && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    public final void applyStripTheme(boolean dark) {
        if (contentView != null) {
            contentView.setBackgroundColor(dark ? -15198184 : -3026479);
        }
    }

    /** The symbol preview bubble. */
    public final void applyExtrasTheme(boolean dark) {
        if (previewText != null) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(10));
            bubble.setColor(dark ? -13354176 : -1);
            bubble.setStroke(dp(1), dark ? -11905699 : -2826781);
            previewText.setBackground(bubble);
            previewText.setTextColor(dark ? -1 : -14735053);
        }
    }

    public final void hidePreview() {
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    public final int dp(int value) {
        // The result is truncated: 10 dp at density 2.625 gives 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public final boolean insetsChanged(WindowInsets insets) {
        int bottom = insets.getSystemWindowInsetBottom();
        // Returns false when nothing changed, so the padding is not reset on every insets pass.
        if (bottom == bottomInset) {
            return false;
        }
        bottomInset = bottom;
        return true;
    }

    /** Keeps the keys above the navigation bar. */
    public final void onInsetsChanged() {
        if (inputRoot != null) {
            inputRoot.setPadding(0, 0, 0, bottomInset);
        }
    }

    // ── Suggestions ─────────────────────────────────────────────────────────

    /** Text fields other than passwords. */
    public final boolean shouldShowSuggestions() {
        int type = editorInfo == null ? 0 : editorInfo.inputType;
        int variation = type & InputType.TYPE_MASK_VARIATION;
        // A null editor gives type 0, which is not the text class, so there are no suggestions;
        // number and phone fields get none either.
        return (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    /** Takes the chips away while a picked suggestion edits the field; refreshSuggestions brings new ones. */
    public final void suspendSuggestions(boolean clearBar) {
        currentSuggestions = CollectionsKt.emptyList();
        if (clearBar && suggestionBar != null) {
            suggestionBar.setSuggestions(currentSuggestions);
        }
    }

    public final void refreshSuggestions() {
        SuggestionBar bar = suggestionBar;
        if (bar == null) {
            return;
        }
        boolean show = shouldShowSuggestions();
        // Without a connection the bar is emptied, but it is still shown or hidden by the field
        // type.
        currentSuggestions = show && getCurrentInputConnection() != null ? buildItems(textBeforeCursor()) : CollectionsKt.emptyList();
        bar.setSuggestions(currentSuggestions);
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Made in the same onCreateInputView as the bar, so it is set whenever the bar is.
        keyboardView.setSuggestionStripReserved(show);
    }

    /** The calculator result, the correction, add-to-dictionary for an unknown word, then the ranked words. */
    private List<SuggestionItem> buildItems(String before) {
        ArrayList<SuggestionItem> items = new ArrayList<>();
        CalculatorSuggestion result = calculate(before);
        if (result != null) {
            items.add(new SuggestionItem(result.result, false, SuggestionAction.CALCULATOR_RESULT, result.result, result.replaceBeforeCursor, 0));
        }
        String prefix = extractTypedPrefix(before);
        // Sets the correction the chip offers; a word kept on purpose gets none.
        pendingCorrection = normalize(prefix).equals(lastTypedWord) ? null : correctionFor(prefix);
        if (pendingCorrection != null) {
            items.add(new SuggestionItem(pendingCorrection, true, null, null, 0, 0x3C));
        }
        // A single letter never gets the add chip.
        if (prefix.length() > 1 && !isKnown(prefix)) {
            items.add(new SuggestionItem("+ " + prefix, false, SuggestionAction.ADD_TO_DICTIONARY, prefix, 0, 0x30));
        }
        for (Suggestion suggestion : wordSuggestions(prefix, previousWords(2, before, prefix))) {
            // The word already shown as the correction is not repeated among the ranked words.
            if (!suggestion.word.equals(pendingCorrection)) {
                items.add(new SuggestionItem(suggestion.word, false, null, null, 0, 0x3E));
            }
        }
        return items;
    }

    /**
     * Completions of the prefix, or the next words after the previous ones when nothing is typed:
     * the user's learned words and pairs first, then the dictionaries', current language first.
     */
    private List<Suggestion> wordSuggestions(String prefix, List<String> previous) {
        PersonalSuggestionStore store = personalSuggestionStore();
        ArrayList<String> context = new ArrayList<>();
        for (String word : previous) {
            context.add(normalize(word));
        }
        // Any Cyrillic letter in the prefix makes Russian the first language; with no prefix, the
        // keyboard's language comes first.
        Language first = prefix.isEmpty() ? language : languageOf(prefix);
        Language[] languages = {first, first == Language.RU ? Language.EN : Language.RU};
        ArrayList<Suggestion> found = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        String last = context.isEmpty() ? "" : context.get(context.size() - 1);
        if (prefix.isEmpty()) {
            // With nothing typed and no earlier word in the sentence, there are no suggestions.
            if (context.isEmpty()) {
                return found;
            }
            // Next words start with a capital whenever any shift state is on.
            boolean capitalize = shiftOnce || capsLock || autoShift;
            ArrayList<String> learned = new ArrayList<>();
            HashSet<String> learnedKeys = new HashSet<>();
            // Triples need two earlier words.
            if (context.size() >= 2) {
                PersonalSuggestionStore.addTopWords(SequencesKt.filter(CollectionsKt.asSequence(store.trigrams.values()), new PreviousWordMatcher(context, 0)), learned, learnedKeys, 5);
            }
            PersonalSuggestionStore.addTopWords(SequencesKt.filter(CollectionsKt.asSequence(store.bigrams.values()), new PreviousWordMatcher(context, 1)), learned, learnedKeys, 5);
            for (String word : learned) {
                if (seen.add(normalize(word))) {
                    found.add(new Suggestion(capitalize ? word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1) : word, SuggestionKind.NEXT_WORD, null, 1));
                }
            }
            for (Language lang : languages) {
                // Dictionary next words are added only while fewer than five have been found, and
                // they follow the learned ones.
                if (found.size() < 5) {
                    SuggestionEngine.addNextWords(index(lang).nextWords(last), SuggestionEngine.localeFor(lang), capitalize, found, seen);
                }
            }
        } else {
            String key = normalize(prefix);
            Locale locale = SuggestionEngine.localeFor(first);
            for (WordStat stat : (List<WordStat>) CollectionsKt.sortedWith(CollectionsKt.filter(store.words.values(), new WordPredicate(key, 1)), new TieBreakingComparator(new ItemComparator(10), 10))) {
                if (seen.add(normalize(stat.word))) {
                    found.add(new Suggestion(SuggestionEngine.matchCase(prefix, stat.word, locale), SuggestionKind.COMPLETION, null, stat.count));
                }
            }
            for (DictionaryWordStat stat : (List<DictionaryWordStat>) CollectionsKt.filter(store.dictionaryWords.values(), new WordPredicate(key, 0))) {
                if (seen.add(normalize(stat.word))) {
                    found.add(new Suggestion(SuggestionEngine.matchCase(prefix, stat.word, locale), SuggestionKind.COMPLETION, null, 1));
                }
            }
            for (Language lang : languages) {
                Locale langLocale = SuggestionEngine.localeFor(lang);
                // Up to 8 completions are gathered before ranking; 5 are kept at the end.
                if (found.size() < 8) {
                    SuggestionEngine.addCompletions(index(lang).completions(prefix), prefix, SuggestionEngine.normalize(prefix, langLocale), langLocale, found, seen, 8);
                }
            }
        }
        // Stable sorts from the weakest key to the strongest: grammar, context, learned score, language.
        RussianGrammarContext grammar = grammarContext(last);
        List<Suggestion> ranked = found;
        if (grammar != null) {
            ranked = sortIndexed(ranked, new TieBreakingComparator(new SuggestionComparator(this, grammar, 0), 0));
        }
        // The context key is "earlier\tlast", for example "my\tcat"; with only one earlier word it
        // is "\tcat".
        ranked = sortIndexed(ranked, new TieBreakingComparator(new SuggestionComparator(this, (context.size() >= 2 ? context.get(context.size() - 2) : "") + "\t" + last, 1), 1));
        ArrayList<ScoredSuggestion> scored = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            Suggestion suggestion = ranked.get(i);
            suggestion.order = i;
            // A null score counts as 0. order records the place each word reached after the
            // grammar and context sorts.
            scored.add(new ScoredSuggestion(suggestion, suggestion.score == null ? 0 : suggestion.score));
        }
        Comparator byScore = (a, b) -> Integer.compare(((ScoredSuggestion) b).score, ((ScoredSuggestion) a).score);
        ranked = new ArrayList<>();
        for (Object item : CollectionsKt.sortedWith(scored, new TieBreakingComparator(byScore, 11))) {
            ranked.add(((ScoredSuggestion) item).suggestion);
        }
        // The language sort runs last, so it is the strongest key.
        ranked = sortIndexed(ranked, new TieBreakingComparator(new LanguageWordComparator(this, prefix, language), 2));
        // At most 5 suggestions are returned.
        return CollectionsKt.take(ranked, 5);
    }

    private static List<Suggestion> sortIndexed(List<Suggestion> list, Comparator comparator) {
        ArrayList<Suggestion> sorted = new ArrayList<>();
        // The comparator sees IndexedValue items, so it can fall back on the original position
        // when two items tie.
        for (Object item : CollectionsKt.sortedWith(CollectionsKt.withIndex(list), comparator)) {
            sorted.add((Suggestion) ((IndexedValue) item).getValue());
        }
        return sorted;
    }

    /** What a Russian word after previous should agree with: the cases a preposition takes, or an adjective's gender or number. */
    private static RussianGrammarContext grammarContext(String previous) {
        switch (previous) {
            case "в": case "во": case "на":
                return new RussianGrammarContext(EnumSet.of(RussianCase.PREPOSITIONAL, RussianCase.ACCUSATIVE));
            case "о": case "об": case "при":
                return new RussianGrammarContext(EnumSet.of(RussianCase.PREPOSITIONAL));
            case "к": case "ко": case "по":
                return new RussianGrammarContext(EnumSet.of(RussianCase.DATIVE));
            case "с": case "со": case "за": case "под": case "над": case "перед":
                return new RussianGrammarContext(EnumSet.of(RussianCase.INSTRUMENTAL));
            case "из": case "от": case "до": case "у": case "без": case "для":
                return new RussianGrammarContext(EnumSet.of(RussianCase.GENITIVE));
            case "про": case "через":
                return new RussianGrammarContext(EnumSet.of(RussianCase.ACCUSATIVE));
            default:
                break;
        }
        String[][] adjectiveEndings = {{"ая", "яя"}, {"ый", "ий", "ой"}, {"ое", "ее"}, {"ые", "ие"}};
        for (int i = 0; i < adjectiveEndings.length; i++) {
            // Only words longer than three characters are read as adjectives, so a short word with
            // the same ending gives no context.
            if (previous.length() > 3 && endsWithAny(previous, adjectiveEndings[i])) {
                // The first group that matches wins, and its position is the RussianGenderNumber
                // ordinal.
                return new RussianGrammarContext(RussianGenderNumber.values()[i], EnumSet.of(RussianCase.NOMINATIVE));
            }
        }
        return null;
    }

    private static boolean endsWithAny(String word, String[] endings) {
        for (String ending : endings) {
            if (word.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /** 1 when the word's ending fits a case the context allows, plus 1 when its last letter fits the gender or number. */
    public final int grammarScore(String word, RussianGrammarContext context) {
        String key = normalize(word);
        int score = 0;
        for (Object grammarCase : context.cases) {
            // CASE_ENDINGS is indexed by ordinal, so its rows must stay in RussianCase's constant
            // order.
            if (endsWithAny(key, CASE_ENDINGS[((RussianCase) grammarCase).ordinal()])) {
                // One matching case is enough; matching several still scores 1.
                score = 1;
                break;
            }
        }
        // The score therefore runs from 0 to 2.
        if (context.genderNumber != null && !key.isEmpty() && GENDER_LETTERS[context.genderNumber.ordinal()].indexOf(key.charAt(key.length() - 1)) >= 0) {
            score++;
        }
        return score;
    }

    /**
     * How often the word followed the previous words: the user's learned pairs and triples, and the
     * default suggestions picked in that place (UsageStore). context is "earlier\tlast", normalized.
     */
    public final int contextScore(String context, Suggestion suggestion) {
        // context must contain a tab, as the caller's always does; without one, the lastOnly
        // substring would throw.
        String next = normalize(suggestion.word);
        PersonalSuggestionStore store = personalSuggestionStore();
        int score = 0;
        TransitionStat trigram = store.trigrams.get(context + "\t" + next);
        // The bigram key uses only the last word, the part after the tab.
        TransitionStat bigram = store.bigrams.get(context.substring(context.indexOf('\t') + 1) + "\t" + next);
        score += (trigram == null ? 0 : trigram.count) + (bigram == null ? 0 : bigram.count);
        // UserWordRecorder records a pick after the last word alone, so that place counts too.
        String lastOnly = context.substring(context.indexOf('\t'));
        for (String lang : new String[]{"ru", "en"}) {
            // lastOnly keeps the tab, so "my\tcat" also counts "\tcat"; when there is no earlier
            // word, context already equals lastOnly and is counted once. Picks in both languages
            // count.
            for (String place : context.equals(lastOnly) ? new String[]{context} : new String[]{context, lastOnly}) {
                UsageStat usage = ((UsageStore) usageStore.getValue()).usages.get(lang + "\t" + place + "\t" + next);
                score += usage == null ? 0 : usage.count;
            }
        }
        return score;
    }

    /** 1 when the word is in the typed word's language, or the keyboard's when nothing is typed. */
    public final int languageScore(String typed, Language keyboardLanguage, Suggestion suggestion) {
        Language wanted = typed.isEmpty() ? keyboardLanguage : languageOf(typed);
        // A suggestion with no language set is judged by its script.
        return (suggestion.language != null ? suggestion.language : languageOf(suggestion.word)) == wanted ? 1 : 0;
    }

    private static Language languageOf(String word) {
        for (int i = 0; i < word.length(); i++) {
            // One Cyrillic character makes a word Russian; digits and other scripts count as
            // English.
            if (Character.UnicodeBlock.of(word.charAt(i)) == Character.UnicodeBlock.CYRILLIC) {
                return Language.RU;
            }
        }
        return Language.EN;
    }

    private SuggestionIndex index(Language lang) {
        return lang == Language.RU ? getSuggestionEngine().getRuIndex() : getSuggestionEngine().getEnIndex();
    }

    /** Known to a dictionary or the user's dictionary; words once found known are remembered until user data reloads. */
    private boolean isKnown(String word) {
        PersonalSuggestionStore store = personalSuggestionStore();
        String key = PersonalSuggestionStore.normalize(word);
        if (store.knownWords.contains(key) || store.dictionaryWords.containsKey(key)) {
            return true;
        }
        // isValid is asked only about words not already in the cache or the user's dictionary; a
        // yes is cached and a no is not.
        if (!store.isValid(word)) {
            return false;
        }
        store.knownWords.add(key);
        return true;
    }

    /**
     * The closest known word to an unknown typed word, cased like it, or null. Candidates share its
     * first letter: the index's words, most frequent first, then the rest of the word lists.
     */
    private String correctionFor(String typed) {
        // Single characters and known words are never corrected.
        if (typed.length() < 2 || isKnown(typed)) {
            return null;
        }
        Language lang = languageOf(typed);
        Locale locale = SuggestionEngine.localeFor(lang);
        String key = SuggestionEngine.normalize(typed, locale);
        // A word that begins a known one is taken as unfinished, not mistyped.
        if (!index(lang).completions(key).isEmpty()) {
            return null;
        }
        SuggestionEngine engine = getSuggestionEngine();
        // Seeded with the index's completions of the first letter, in that order; the set drops
        // repeats that come from the word lists.
        LinkedHashSet<String> words = new LinkedHashSet<>(index(lang).completions(key.substring(0, 1)));
        for (Lazy list : lang == Language.RU ? new Lazy[]{engine.ruWords, engine.ruExtraWords} : new Lazy[]{engine.enWords, engine.enExtraWords}) {
            for (Map.Entry<String, String> entry : ((Map<String, String>) ((WordLookup) list.getValue()).entries.getValue()).entrySet()) {
                if (entry.getKey().charAt(0) == key.charAt(0)) {
                    words.add(entry.getValue());
                }
            }
        }
        ArrayList<ScoredAutoCorrectCandidate> candidates = new ArrayList<>();
        int position = 0;
        for (String word : words) {
            String candidate = SuggestionEngine.normalize(word, locale);
            // A swap or a neighbouring key costs 1 and another slip 2; words longer than five letters may have two slips.
            int cost = Math.abs(candidate.length() - key.length()) > 2 ? 99 : editCost(key, candidate);
            // Exact matches (cost 0) are skipped. Up to five letters the limit is 2, above that 4:
            // "teh" for "the" costs 1, one swap, and is accepted.
            if (cost > 0 && cost <= (key.length() > 5 ? 4 : 2)) {
                // The score is -cost, so closer words score higher; position keeps each word's
                // place in the candidate order.
                candidates.add(new ScoredAutoCorrectCandidate(new Suggestion(word, SuggestionKind.CORRECTION, lang, null), -cost, position));
            }
            position++;
        }
        if (candidates.isEmpty()) {
            return null;
        }
        ScoredAutoCorrectCandidate best = (ScoredAutoCorrectCandidate) CollectionsKt.sortedWith(candidates, new TieBreakingComparator(new ItemComparator(2), 3)).get(0);
        // The candidate is lower-cased, then given the typed word's case.
        return SuggestionEngine.matchCase(typed, best.candidate.word.toLowerCase(locale), locale);
    }

    /** Keys side by side or touching in the next row: a slip of the finger from one to the other. */
    private static boolean isNeighbour(char a, char b) {
        KeyboardKeyPosition first = KEY_POSITIONS.get(a);
        KeyboardKeyPosition second = KEY_POSITIONS.get(b);
        // Rows may differ by at most one, and centres must lie under 0.12 of a row's width apart;
        // a character with no letter key is never a neighbour.
        return first != null && second != null && Math.abs(first.y - second.y) <= 1f && Math.abs(first.x - second.x) < 0.12f;
    }

    /** Edit distance in which a letter put in, left out or replaced costs 2, replaced by a neighbouring key's 1, and two letters swapped 1. */
    private int editCost(String a, String b) {
        int[][] cost = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            for (int j = 0; j <= b.length(); j++) {
                if (i == 0 || j == 0) {
                    // Row and column 0 put in or leave out every letter so far, at 2 each.
                    cost[i][j] = 2 * (i + j);
                    continue;
                }
                char x = a.charAt(i - 1);
                char y = b.charAt(j - 1);
                cost[i][j] = Math.min(cost[i - 1][j - 1] + (x == y ? 0 : isNeighbour(x, y) ? 1 : 2), Math.min(cost[i - 1][j], cost[i][j - 1]) + 2);
                // For "ab" against "ba", the swap gives cost[0][0] + 1 = 1, instead of 4 for two
                // plain replacements.
                if (i > 1 && j > 1 && x == b.charAt(j - 2) && a.charAt(i - 2) == y) {
                    cost[i][j] = Math.min(cost[i][j], cost[i - 2][j - 2] + 1);
                }
            }
        }
        return cost[a.length()][b.length()];
    }

    /**
     * The value of the arithmetic expression that ends the text, or null. It replaces the
     * expression, or follows it when the text ends with "=".
     */
    public final CalculatorSuggestion calculate(String before) {
        String text = StringsKt.trimEnd(before).toString();
        boolean equals = text.endsWith("=");
        if (equals) {
            text = StringsKt.trimEnd(text.substring(0, text.length() - 1)).toString();
        }
        int start = text.length();
        char next = 0;
        // Scans back over digits, operators, brackets and spaces: "5 2+3" stops at the space
        // between 5 and 2 and keeps "2+3".
        while (start > 0 && "0123456789.+-*/×÷−() ".indexOf(text.charAt(start - 1)) >= 0) {
            char c = text.charAt(start - 1);
            // Spaces may stand around an operator, but a space between two numbers ends the expression.
            if (next != 0 && c != ' ' && text.charAt(start) == ' ' && "0123456789.)".indexOf(c) >= 0 && "0123456789.(".indexOf(next) >= 0) {
                break;
            }
            next = c == ' ' ? next : c;
            start--;
        }
        // An expression starts with a digit, '(' or a minus, so "x*2+3" reads "2+3".
        while (start < text.length() && "0123456789(-−".indexOf(text.charAt(start)) < 0) {
            start++;
        }
        Calculation calculation = new Calculation(text.substring(start).replace(" ", ""));
        try {
            double value = calculation.sum();
            // Rejected when text is left unread, when there is no operator (a bare "42", or "-5",
            // since a leading minus is not counted), or when the value is not finite, as for
            // "1/0".
            if (calculation.position < calculation.text.length() || calculation.operations == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
                return null;
            }
            // Whole values under 1e15 print without a decimal point; others keep 10 significant
            // digits: "10/4" gives "2.5" and "1/3" gives "0.3333333333".
            String result = value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value)
                    : BigDecimal.valueOf(value).round(new MathContext(10)).stripTrailingZeros().toPlainString();
            // With '=' the result follows the text and nothing is replaced; otherwise it replaces
            // everything from start to the end of before, trailing spaces included.
            return new CalculatorSuggestion(result, equals ? 0 : before.length() - start);
        } catch (RuntimeException e) {
            // An empty or malformed number such as "1..2", or an unclosed bracket, throws and
            // gives no chip.
            return null;
        }
    }

    /** Reads + - * / (also − × ÷) and brackets over decimal numbers, with the usual precedence. */
    private static final class Calculation {
        final String text;
        int position;
        int operations;

        Calculation(String text) {
            this.text = text;
        }

        double sum() {
            double value = product();
            while (position < text.length() && "+-−".indexOf(text.charAt(position)) >= 0) {
                // Evaluated left to right, so 8-3-2 is 3.
                boolean plus = text.charAt(position++) == '+';
                operations++;
                value = plus ? value + product() : value - product();
            }
            return value;
        }

        double product() {
            double value = factor();
            while (position < text.length() && "*/×÷".indexOf(text.charAt(position)) >= 0) {
                boolean times = "*×".indexOf(text.charAt(position++)) >= 0;
                operations++;
                value = times ? value * factor() : value / factor();
            }
            return value;
        }

        double factor() {
            // A unary minus is not counted in operations.
            if (position < text.length() && "-−".indexOf(text.charAt(position)) >= 0) {
                position++;
                return -factor();
            }
            if (position < text.length() && text.charAt(position) == '(') {
                position++;
                double value = sum();
                if (position >= text.length() || text.charAt(position) != ')') {
                    throw new IllegalArgumentException("unclosed bracket");
                }
                position++;
                return value;
            }
            int start = position;
            while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
                position++;
            }
            // Several dots can be collected here, and parseDouble then rejects them; ".5" parses
            // as 0.5.
            return Double.parseDouble(text.substring(start, position));
        }
    }
}
