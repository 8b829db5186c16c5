/*
 * Adapts a single Kotlin two-argument function to three callers, chosen by an integer mode. Modes
 * 0 and 1 take a CharSequence and a start index, and return either a pair of match position and
 * match length or null, which is the shape a delimiter splitter consumes. Mode 0 matches strings
 * and mode 1 matches single chars, both case-sensitively. Every other mode takes a KeyDef and a
 * SwipeGesture and drives the SwipeImeService: layout and panel keys are caught by key id first,
 * and the rest are routed by the ordinal of the key's kind. Each press that does not throw ends by
 * refreshing suggestions and recording the text before the cursor. The key handlers share state
 * through service fields such as the shift flags, autoCapitalizedText and lastAutoCorrection,
 * which one press sets and a later press reads, for example a backspace that reverts an automatic
 * capital.
 */
package app.ime.key;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import app.autocorrect.ExclusionStat;
import app.autocorrect.ExclusionStore;

import app.clipboard.AutoCorrectUndo;
import app.clipboard.KeyboardLayout;
import app.clipboard.ToolbarPanel;

import app.ime.ui.SuggestionBar;
import app.ime.ui.SwipeGesture;
import app.ime.ui.SymbolPanel;

import app.keyboard.KeyDef;
import app.keyboard.KeyKind;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlin.ResultKt;

import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.EmptyList;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.BreakIterator;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.garvalor.swipekeys.ime.SwipeImeService;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * One Function2 that does three jobs, picked by kind: 0 finds the earliest of several string
 * delimiters, 1 finds the earliest of several chars, and any other value dispatches a key press to
 * the SwipeImeService held in target.
 */
public final class KeyDispatcher implements Function2 {
    /**
     * Fixed at construction and read on every invoke. 0 selects the string-delimiter search, 1
     * selects the char search, and any other value selects key dispatch.
     */
    public final int kind;
    /**
     * Cast anew on each invoke to the type its mode needs: a List of String for mode 0, a char[]
     * for mode 1, and the SwipeImeService otherwise. A mismatched pairing only fails, with a
     * ClassCastException, when invoke first runs.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a kind and target that do not belong together
     * are not caught here.
     */
    public KeyDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * In the search modes, first is the text and second is a Number start index. In dispatch mode,
     * first is the pressed KeyDef and second is the gesture that produced it. Search modes return
     * a Pair or null, and dispatch returns Unit.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                // The delimiters are tried in list order. The start index may arrive as any Number
                // and is narrowed to an int.
                List list = (List) this.target;
                CharSequence text = (CharSequence) first;
                int startIndex = ((Number) second).intValue();
                Intrinsics.checkNotNullParameter(text, "$this$DelimitedRangesSequence");
                Pair match = null;
                // A lone delimiter takes a direct indexOf search from startIndex instead of the
                // per-position scan below.
                if (list.size() == 1) {
                    int size = list.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    if (size == 1) {
                        String delimiter = (String) list.get(0);
                        // Case-sensitive search from the start index.
                        int foundIndex = StringsKt.indexOf(text, delimiter, startIndex, false);
                        // A negative result means no occurrence at or after startIndex, so match
                        // stays null and the method returns null.
                        if (foundIndex >= 0) {
                            match = new Pair(Integer.valueOf(foundIndex), delimiter);
                        }
                    } else {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                } else {
                    // A negative start is clamped to 0. The IntRange is inclusive of
                    // text.length(), so the last position tried lies just past the final char,
                    // where only an empty delimiter can match.
                    int index = startIndex >= 0 ? startIndex : 0;
                    IntProgression range = new IntRange(index, text.length());
                    boolean isString = text instanceof String;
                    int last = range.getLast();
                    // Both branches do the same scan; String text uses StringsKt.regionMatches
                    // and any other CharSequence uses StringsKt.regionMatchesImpl.
                    if (isString) {
                        if (index <= last) {
                            while (true) {
                                // At each position, every delimiter is tried in list order and the
                                // first that matches wins, even when a longer one also matches
                                // there. For example, with delimiters [",", ",,"] on "a,,b" from
                                // 0, position 1 matches "," and the result is (1, 1), not (1, 2).
                                Iterator iterator = list.iterator();
                                Object candidate;
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        candidate = null;
                                        break;
                                    }
                                    candidate = iterator.next();
                                    String delimiter = (String) candidate;
                                    if (StringsKt.regionMatches(delimiter, 0, (String) text, index, delimiter.length(), false)) {
                                        break;
                                    }
                                }
                                String found = (String) candidate;
                                // A hit ends the whole scan, so the earliest position in the text
                                // is returned. A miss moves one char forward until the last
                                // position has been tried.
                                if (found != null) {
                                    match = new Pair(Integer.valueOf(index), found);
                                    break;
                                } else if (index != last) {
                                    index++;
                                } else {
                                    break;
                                }
                            }
                        }
                    } else if (index <= last) {
                        // Same scan as the String branch, with the region comparison done through
                        // the general CharSequence path.
                        while (true) {
                            Iterator iterator = list.iterator();
                            Object candidate;
                            while (true) {
                                if (!iterator.hasNext()) {
                                    candidate = null;
                                    break;
                                }
                                candidate = iterator.next();
                                String delimiter = (String) candidate;
                                if (StringsKt.regionMatchesImpl(delimiter, 0, text, index, delimiter.length(), false)) {
                                    break;
                                }
                            }
                            String found = (String) candidate;
                            if (found != null) {
                                match = new Pair(Integer.valueOf(index), found);
                                break;
                            } else if (index != last) {
                                index++;
                            } else {
                                break;
                            }
                        }
                    }
                }
                // Only the delimiter's length is kept, not the delimiter itself. For example, a
                // match of "::" at index 4 becomes (4, 2). No match returns null.
                Object result = null;
                if (match != null) {
                    Object position = match.getFirst();
                    int length = ((String) match.getSecond()).length();
                    result = new Pair(position, Integer.valueOf(length));
                }
                return result;
            }
            case 1: {
                // The chars are searched as a set: any one of them ends the search at its
                // position.
                char[] chars = (char[]) this.target;
                CharSequence text = (CharSequence) first;
                int startIndex = ((Number) second).intValue();
                Intrinsics.checkNotNullParameter(text, "$this$DelimitedRangesSequence");
                Intrinsics.checkNotNullParameter(text, "<this>");
                int foundIndex = -1;
                // Only the case of one char searched in a String takes the String.indexOf path.
                // More chars, or a CharSequence that is not a String, use the manual scan.
                if (chars.length != 1 || !(text instanceof String)) {
                    // A negative start is clamped to 0. For empty text getLastIndex is -1, so the
                    // loop is skipped and the result is null. An empty char array also finds
                    // nothing.
                    int index = startIndex >= 0 ? startIndex : 0;
                    int lastIndex = StringsKt.getLastIndex(text);
                    if (index <= lastIndex) {
                        search:
                        while (true) {
                            // Each char of the text is compared with every char in the array,
                            // case-sensitively. The first position holding any of them is taken.
                            char charAt = text.charAt(index);
                            int charCount = chars.length;
                            int charIndex = 0;
                            while (true) {
                                if (charIndex >= charCount) {
                                    break;
                                }
                                if (CharsKt.equals(chars[charIndex], charAt, false)) {
                                    foundIndex = index;
                                    break search;
                                }
                                charIndex++;
                            }
                            if (index != lastIndex) {
                                index++;
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    // This branch always has length 1, because the check above sends every other
                    // length to the scan, so the two throws below never run.
                    int length = chars.length;
                    if (length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    if (length == 1) {
                        // String.indexOf treats a negative fromIndex as 0, so this path needs no
                        // clamping.
                        foundIndex = ((String) text).indexOf(chars[0], startIndex);
                    } else {
                        throw new IllegalArgumentException("Array has more than one element.");
                    }
                }
                // A char match always spans one char. For example, searching {',', ';'} in "a;b"
                // from 0 yields (1, 1).
                if (foundIndex >= 0) {
                    return new Pair(Integer.valueOf(foundIndex), 1);
                }
                return null;
            }
            default: {
                // The gesture must not be null, because several branches call gesture.ordinal().
                SwipeImeService service = (SwipeImeService) this.target;
                KeyDef key = (KeyDef) first;
                SwipeGesture gesture = (SwipeGesture) second;
                Intrinsics.checkNotNullParameter(key, "key");
                KeyKind keyKind = key.kind;
                // With no input connection, every handler is skipped, but the suggestion refresh
                // and text snapshot at the end still run.
                InputConnection inputConnection = service.getCurrentInputConnection();
                dispatch:
                if (inputConnection != null) {
                    String shiftedText = key.upperLabel;
                    String text = key.lowerLabel;
                    // Every key finishes composing before it is handled, except a backspace whose
                    // gesture is neither SWIPE_LEFT nor SWIPE_RIGHT; those backspaces reach their
                    // handler with the composing text untouched here.
                    if (keyKind != KeyKind.BACKSPACE || gesture == SwipeGesture.SWIPE_LEFT || gesture == SwipeGesture.SWIPE_RIGHT) {
                        service.finishComposing(true);
                    }
                    // Keys that switch layouts or panels are handled by their code before their kind
                    switch (key.keyId.hashCode()) {
                        // The case labels are the hash codes of the key id strings, and each case
                        // re-checks equals. A colliding id that does not match breaks out of this
                        // switch and falls through to dispatch by kind. A matching id uses break
                        // dispatch, which skips the kind switch but still reaches the refresh at
                        // the end.
                        case -1941697526:
                            if (!key.keyId.equals("sym_from_numpad")) {
                                break;
                            } else {
                                // Resets composing before the layout changes, so no composing span
                                // carries into the new layout.
                                service.resetComposing(true);
                                service.switchLayout(KeyboardLayout.SYM_1);
                                break dispatch;
                            }
                        case -1034350771:
                            if (!key.keyId.equals("numpad")) {
                                break;
                            } else {
                                service.resetComposing(true);
                                // Gesture ordinals 1 and 2 toggle the clipboard panel: they close
                                // it when it is active and open it otherwise. Every other gesture
                                // switches to the numpad layout.
                                int ordinal = gesture.ordinal();
                                if (ordinal == 1) {
                                    if (service.activePanel == ToolbarPanel.CLIPBOARD) {
                                        service.closePanel();
                                        break dispatch;
                                    } else {
                                        service.showClipboard();
                                        break dispatch;
                                    }
                                } else if (ordinal != 2) {
                                    service.switchLayout(KeyboardLayout.NUMPAD);
                                    break dispatch;
                                } else if (service.activePanel == ToolbarPanel.CLIPBOARD) {
                                    service.closePanel();
                                    break dispatch;
                                } else {
                                    service.showClipboard();
                                    break dispatch;
                                }
                            }
                        case 96354:
                            if (!key.keyId.equals("abc")) {
                                break;
                            } else {
                                service.resetComposing(true);
                                service.switchLayout(KeyboardLayout.ALPHA);
                                break dispatch;
                            }
                        case 114375:
                            if (!key.keyId.equals("sym")) {
                                break;
                            } else {
                                service.resetComposing(true);
                                // Same gesture handling as the numpad key, except that the layout
                                // opened by a plain press is SYM_1.
                                int ordinal = gesture.ordinal();
                                if (ordinal == 1) {
                                    if (service.activePanel == ToolbarPanel.CLIPBOARD) {
                                        service.closePanel();
                                        break dispatch;
                                    } else {
                                        service.showClipboard();
                                        break dispatch;
                                    }
                                } else if (ordinal != 2) {
                                    service.switchLayout(KeyboardLayout.SYM_1);
                                    break dispatch;
                                } else if (service.activePanel == ToolbarPanel.CLIPBOARD) {
                                    service.closePanel();
                                    break dispatch;
                                } else {
                                    service.showClipboard();
                                    break dispatch;
                                }
                            }
                        case 3545674:
                            if (!key.keyId.equals("sym1")) {
                                break;
                            } else {
                                service.resetComposing(true);
                                service.switchLayout(KeyboardLayout.SYM_1);
                                break dispatch;
                            }
                        case 3545675:
                            if (!key.keyId.equals("sym2")) {
                                break;
                            } else {
                                service.resetComposing(true);
                                service.switchLayout(KeyboardLayout.SYM_2);
                                break dispatch;
                            }
                        default:
                            break;
                    }
                    // This switch assumes KeyKind ordinal 2 is BACKSPACE, which matches the
                    // BACKSPACE check above. Any ordinal above 8 throws.
                    switch (keyKind.ordinal()) {
                        // Types one label of the key, chosen from the gesture and the shift state.
                        // After typing it, the one-shot shift and auto-shift states are updated.
                        case 0: {
                            // True when the upper and lower labels are equal, as for a key with no
                            // case. For such a key, shift gives the same text.
                            boolean caseless = Intrinsics.areEqual(shiftedText, text);
                            // Read before typeText runs, so every later decision uses the
                            // auto-shift state as it was when the key was pressed.
                            boolean autoShift = service.autoShift;
                            int ordinal = gesture.ordinal();
                            String output;
                            // Ordinal 0 uses the upper label when the key has distinct cases and
                            // any shift state is on. Ordinal 1 always uses the upper label.
                            // Ordinal 2 uses the down label, or the lower label if there is none,
                            // and upper-cases it under shift. Any other ordinal uses the lower
                            // label.
                            if (ordinal != 0) {
                                if (ordinal == 1) {
                                    output = shiftedText;
                                } else if (ordinal == 2) {
                                    output = key.downLabel;
                                    if (output == null) {
                                        output = text;
                                    }
                                    if (service.capsLock || service.shiftOnce || service.autoShift) {
                                        // Locale.ROOT keeps the case change independent of the
                                        // device locale.
                                        String upperCase = output.toUpperCase(Locale.ROOT);
                                        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                        output = upperCase;
                                    }
                                } else {
                                    output = text;
                                }
                            } else if (!Intrinsics.areEqual(shiftedText, text) && (service.capsLock || service.shiftOnce || service.autoShift)) {
                                output = shiftedText;
                            } else {
                                output = text;
                            }
                            // Three flags decide what happens to auto-shift. keepAutoShift holds
                            // it through a key with no case, such as a digit. autoCapitalized
                            // marks a tap that auto-shift turned into a capital.
                            boolean preservesShift = SwipeImeService.preservesShift(output);
                            boolean keepAutoShift = autoShift && caseless && !preservesShift;
                            boolean autoCapitalized = autoShift && !caseless && gesture == SwipeGesture.TAP && Intrinsics.areEqual(output, shiftedText);
                            service.typeText(inputConnection, output);
                            service.lastInputTime = 0L;
                            // Keeps the lower label after an automatic capital, so a following
                            // backspace can swap the capital back. Any other typed text clears it.
                            service.autoCapitalizedText = autoCapitalized ? text : null;
                            // This reduces to: auto-shift was on, the key has distinct cases, and
                            // the output does not preserve shift. Only then is auto-shift turned
                            // off.
                            if (autoShift && !keepAutoShift && !preservesShift) {
                                service.autoShift = false;
                            }
                            // A one-shot shift is used up by this key unless caps lock is on. Its
                            // tap time is cleared so that it cannot later count toward a double
                            // tap.
                            if (service.shiftOnce && !service.capsLock) {
                                service.shiftOnce = false;
                                service.lastShiftTapTime = 0L;
                                service.updateShiftState();
                                break;
                            } else {
                                // updateShiftState runs only when a flag actually changed, in this
                                // branch or in the one above.
                                if (autoShift && !keepAutoShift && !preservesShift) {
                                    service.updateShiftState();
                                    break;
                                }
                                break;
                            }
                        }
                        case 1: {
                            // Ordinals 3 and 4 switch the language when the preference allows it
                            // (it defaults to on), and type a space otherwise. Ordinal 5 moves the
                            // cursor back one place and ordinal 6 moves it forward. Every other
                            // gesture types a space.
                            service.clearPendingState();
                            int ordinal = gesture.ordinal();
                            if (ordinal == 3 || ordinal == 4) {
                                // Read on each press, so a change to the preference applies from
                                // the next swipe on.
                                SharedPreferences sharedPreferences = service.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
                                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                                if (sharedPreferences.getBoolean("space_swipe_lang", true)) {
                                    service.switchLanguage();
                                    service.updateShiftState();
                                    break;
                                } else {
                                    service.resetComposing(true);
                                    service.handleSpace(inputConnection);
                                    break;
                                }
                            } else if (ordinal != 5) {
                                if (ordinal != 6) {
                                    service.resetComposing(true);
                                    service.handleSpace(inputConnection);
                                    break;
                                } else {
                                    service.moveCursor(1);
                                    break;
                                }
                            } else {
                                service.moveCursor(-1);
                                break;
                            }
                        }
                        case 2: {
                            // Ordinal 3 deletes the word before the cursor, and ordinal 4 deletes
                            // forward. Any other gesture first tries to undo an autocorrection,
                            // then to undo an automatic capital, and only when neither applies
                            // deletes one grapheme.
                            service.lastInputTime = 0L;
                            service.clearPendingState();
                            int ordinal = gesture.ordinal();
                            // Selected text is deleted whole, whatever the gesture.
                            CharSequence selected = inputConnection.getSelectedText(0);
                            if (selected != null && selected.length() > 0) {
                                service.resetComposing(true);
                                inputConnection.commitText("", 1);
                                break;
                            }
                            // Only the last 64 chars before the cursor are examined, so a longer
                            // word loses just those chars.
                            if (ordinal == 3) {
                                // Deletes the word (or punctuation mark) before the cursor with its trailing whitespace
                                service.resetComposing(true);
                                InputConnection connection = service.getCurrentInputConnection();
                                if (connection != null) {
                                    CharSequence textBeforeCursor = connection.getTextBeforeCursor(64, 0);
                                    if (textBeforeCursor != null) {
                                        String beforeText = textBeforeCursor.toString();
                                        if (!(beforeText == null || beforeText.length() == 0)) {
                                            // Trailing whitespace is counted first. A punctuation
                                            // mark before it is deleted alone together with that
                                            // whitespace; otherwise the run back to the previous
                                            // whitespace or punctuation is deleted. For example,
                                            // "hello world  " loses "world  " (7 chars), "foo. "
                                            // loses ". " (2 chars), and all-whitespace text is
                                            // deleted entirely.
                                            int index = beforeText.length() - 1;
                                            int deleteCount = 0;
                                            while (index >= 0 && CharsKt.isWhitespace(beforeText.charAt(index))) {
                                                deleteCount++;
                                                index--;
                                            }
                                            if (index < 0) {
                                                if (deleteCount > 0) {
                                                    connection.deleteSurroundingText(deleteCount, 0);
                                                    break;
                                                }
                                            } else if (SwipeImeService.isPunctuation(beforeText.charAt(index))) {
                                                connection.deleteSurroundingText(deleteCount + 1, 0);
                                                break;
                                            } else {
                                                while (index >= 0) {
                                                    char charAt = beforeText.charAt(index);
                                                    if (CharsKt.isWhitespace(charAt) || SwipeImeService.isPunctuation(charAt)) {
                                                        break;
                                                    }
                                                    deleteCount++;
                                                    index--;
                                                }
                                                if (deleteCount > 0) {
                                                    connection.deleteSurroundingText(deleteCount, 0);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            } else if (ordinal != 4) {
                                // The undo applies only while the text before the cursor is
                                // exactly the corrected word plus one space. If the user has typed
                                // on since, the check fails and the press falls through to the
                                // auto-capital check.
                                AutoCorrectUndo correction = service.lastAutoCorrection;
                                boolean undone = false;
                                restore:
                                {
                                    if (correction != null) {
                                        String correctedWord = correction.correctedWord;
                                        String originalWord = correction.originalWord;
                                        service.finishComposing(false);
                                        // For example, if "teh" was corrected to "the", the text
                                        // before the cursor must be exactly "the ". Those 4 chars
                                        // are deleted and "teh" is committed with no trailing
                                        // space.
                                        String expected = correctedWord.concat(" ");
                                        CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(expected.length(), 0);
                                        if (Intrinsics.areEqual(textBeforeCursor != null ? textBeforeCursor.toString() : null, expected)) {
                                            // Restore the word the user typed and remember not to correct it again
                                            inputConnection.deleteSurroundingText(expected.length(), 0);
                                            inputConnection.commitText(originalWord, 1);
                                            ExclusionStore exclusionStore = (ExclusionStore) service.exclusionStore.getValue();
                                            Intrinsics.checkNotNullParameter(correctedWord, "correctedWord");
                                            // If either word is rejected by sanitizeWord, or both
                                            // normalize to the same form, no exclusion is
                                            // recorded. The text is restored in either case.
                                            String original = ExclusionStore.sanitizeWord(originalWord);
                                            if (original != null) {
                                                String corrected = ExclusionStore.sanitizeWord(correctedWord);
                                                if (corrected != null) {
                                                    String normalizedOriginal = ExclusionStore.normalize(original);
                                                    String normalizedCorrected = ExclusionStore.normalize(corrected);
                                                    if (!normalizedOriginal.equals(normalizedCorrected)) {
                                                        // The tab joins the original and corrected forms, so
                                                        // the same original word corrected to two different
                                                        // words gives two separate entries.
                                                        String entryKey = normalizedOriginal + "\t" + normalizedCorrected;
                                                        ExclusionStat previous = exclusionStore.entries.remove(entryKey);
                                                        long currentTimeMillis = System.currentTimeMillis();
                                                        // A new pair starts with count 1. A repeated pair
                                                        // increments its count and keeps its stored key.
                                                        // Both record the current time and the sanitized
                                                        // words. trim and save run after every update.
                                                        exclusionStore.entries.put(entryKey, previous == null ? new ExclusionStat(1, currentTimeMillis, entryKey, original, corrected) : new ExclusionStat(previous.count + 1, currentTimeMillis, previous.key, original, corrected));
                                                        exclusionStore.trim();
                                                        exclusionStore.save(false);
                                                    }
                                                }
                                            }
                                            // Clears the correction state so the restored word is
                                            // neither treated as auto-spaced nor corrected again
                                            // by a pending correction. The suggestion bar is then
                                            // emptied before it is refreshed.
                                            service.lastTypedWord = SwipeImeService.extractWord(originalWord);
                                            service.autoSpaceInserted = false;
                                            service.pendingCorrection = null;
                                            service.lastInputTime = 0L;
                                            List suggestions = EmptyList.INSTANCE;
                                            service.currentSuggestions = suggestions;
                                            SuggestionBar suggestionBar = service.suggestionBar;
                                            if (suggestionBar != null) {
                                                suggestionBar.setSuggestions(suggestions);
                                            }
                                            service.refreshSuggestions();
                                            undone = true;
                                            break restore;
                                        }
                                    }
                                    // The check is reached only when no autocorrection was undone.
                                    // The stored lower label is upper-cased the same way as when
                                    // it was typed and compared with the text just before the
                                    // cursor.
                                    String autoCapitalized = service.autoCapitalizedText;
                                    if (autoCapitalized != null) {
                                        String upperCase = autoCapitalized.toUpperCase(Locale.ROOT);
                                        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                        CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(upperCase.length(), 0);
                                        String beforeText = textBeforeCursor != null ? textBeforeCursor.toString() : null;
                                        // Cleared whether or not the text still matches, so an
                                        // automatic capital can be reverted only by the first
                                        // backspace after it.
                                        service.autoCapitalizedText = null;
                                        if (Intrinsics.areEqual(beforeText, upperCase)) {
                                            inputConnection.deleteSurroundingText(upperCase.length(), 0);
                                            inputConnection.commitText(autoCapitalized, 1);
                                            undone = true;
                                        }
                                    }
                                }
                                // Runs after either undo path and before the plain delete, so the
                                // delete below does not act on a composing span.
                                service.resetComposing(true);
                                if (!undone) {
                                    // 128 chars before the cursor are enough to find the last
                                    // grapheme cluster. With no text, nothing is deleted.
                                    CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(128, 0);
                                    String fetched = textBeforeCursor != null ? textBeforeCursor.toString() : null;
                                    String beforeText = "";
                                    if (fetched != null) {
                                        beforeText = fetched;
                                    }
                                    if (beforeText.length() == 0) {
                                        break;
                                    }
                                    // Delete one whole grapheme cluster, falling back to one code point
                                    Object boundary = null;
                                    try {
                                        // Any exception from the break iterator is wrapped as a
                                        // Result failure and then treated as no boundary.
                                        BreakIterator characterInstance = BreakIterator.getCharacterInstance();
                                        characterInstance.setText(beforeText);
                                        boundary = Integer.valueOf(characterInstance.preceding(beforeText.length()));
                                    } catch (Throwable throwable) {
                                        boundary = ResultKt.createFailure(throwable);
                                    }
                                    if (boundary instanceof Failure) {
                                        boundary = null;
                                    }
                                    Integer position = (Integer) boundary;
                                    // The length is the distance from the start of the last
                                    // cluster to the end. For example, "hi" followed by an emoji
                                    // made of a surrogate pair has length 4, the boundary is 2,
                                    // and 2 chars are deleted. Without a usable boundary, the last
                                    // code point is deleted, which is 1 or 2 chars.
                                    int deleteLength = (position == null || position.intValue() == -1 || position.intValue() >= beforeText.length()) ? Character.charCount(beforeText.codePointBefore(beforeText.length())) : beforeText.length() - position.intValue();
                                    if (deleteLength > 0) {
                                        inputConnection.deleteSurroundingText(deleteLength, 0);
                                    }
                                }
                                break;
                            } else {
                                service.resetComposing(true);
                                InputConnection connection = service.getCurrentInputConnection();
                                if (connection != null) {
                                    // Only the one char after the cursor is fetched, which is
                                    // enough to know whether a forward delete has anything to
                                    // remove.
                                    CharSequence textAfterCursor = connection.getTextAfterCursor(1, 0);
                                    String afterText = textAfterCursor != null ? textAfterCursor.toString() : null;
                                    // A forward delete is sent only when there is text after the
                                    // cursor, as a press followed by a release.
                                    if ((afterText != null ? afterText : "").length() > 0) {
                                        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL));
                                    }
                                }
                                break;
                            }
                        }
                        case 3:
                            // Only a tap changes shift. Any other gesture only clears pending
                            // state.
                            service.clearPendingState();
                            if (gesture == SwipeGesture.TAP) {
                                service.autoCapitalizedText = null;
                                // While auto-shift is on without caps lock, a tap just cancels
                                // auto-shift and does not start a one-shot shift.
                                if (service.autoShift && !service.capsLock) {
                                    service.autoShift = false;
                                    service.updateShiftState();
                                    break;
                                } else {
                                    // A second tap within the timeout turns on caps lock
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    if (service.capsLock) {
                                        service.capsLock = false;
                                        service.shiftOnce = false;
                                        service.lastShiftTapTime = 0;
                                    } else if (service.shiftOnce) {
                                        long elapsed = uptimeMillis - service.lastShiftTapTime;
                                        if (1 <= elapsed && elapsed <= service.doubleTapTimeout) {
                                            service.capsLock = true;
                                            service.shiftOnce = false;
                                        } else {
                                            service.shiftOnce = false;
                                        }
                                        service.lastShiftTapTime = 0;
                                    } else {
                                        service.shiftOnce = true;
                                        service.capsLock = false;
                                        service.lastShiftTapTime = uptimeMillis;
                                    }
                                    service.updateShiftState();
                                    break;
                                }
                            }
                            break;
                        case 4: {
                            // The composing text is reset with false here, unlike the other keys,
                            // which pass true.
                            service.resetComposing(false);
                            service.lastInputTime = 0L;
                            service.clearPendingState();
                            InputConnection connection = service.getCurrentInputConnection();
                            if (connection != null) {
                                // A space added automatically after a word is removed only if it
                                // is still right before the cursor. The flag is cleared either
                                // way, so a later Enter does not remove a space the user typed.
                                if (service.autoSpaceInserted) {
                                    CharSequence textBeforeCursor = connection.getTextBeforeCursor(1, 0);
                                    if (Intrinsics.areEqual(textBeforeCursor != null ? textBeforeCursor.toString() : null, " ")) {
                                        connection.deleteSurroundingText(1, 0);
                                    }
                                    service.autoSpaceInserted = false;
                                }
                                EditorInfo editorInfo = service.editorInfo;
                                // With no EditorInfo, imeOptions is 0, so the plain newline path
                                // below is taken.
                                int imeOptions = editorInfo != null ? editorInfo.imeOptions : 0;
                                // The low 8 bits of imeOptions hold the editor action. Actions
                                // unspecified and none, or IME_FLAG_NO_ENTER_ACTION, mean a plain
                                // newline is sent as KEYCODE_ENTER.
                                int action = imeOptions & EditorInfo.IME_MASK_ACTION;
                                boolean noEnterAction = (imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
                                if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE || noEnterAction) {
                                    service.autoCapitalizedText = null;
                                    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                                    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                                    service.onEnterSent();
                                    break;
                                } else if (!connection.performEditorAction(action)) {
                                    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                                    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                                    break;
                                }
                            }
                            break;
                        }
                        case 5:
                            // Only a tap switches the language. Other gestures only clear the
                            // input timer and pending state.
                            service.lastInputTime = 0L;
                            service.clearPendingState();
                            if (gesture == SwipeGesture.TAP) {
                                service.switchLanguage();
                                service.updateShiftState();
                            }
                            break;
                        case 6: {
                            // Pending state is cleared for every gesture except a tap, which keeps
                            // it while the lower label is typed.
                            service.autoCapitalizedText = null;
                            service.lastInputTime = 0L;
                            if (gesture != SwipeGesture.TAP) {
                                service.clearPendingState();
                            }
                            // Ordinals 1 and 2 toggle the emoji panel. Opening it sets activePanel
                            // before updatePanels, so the update sees EMOJI. The panel is then
                            // shown if the symbol panel exists. Other gestures type the lower
                            // label.
                            int ordinal = gesture.ordinal();
                            if (ordinal == 1) {
                                if (service.activePanel == ToolbarPanel.EMOJI) {
                                    service.closePanel();
                                } else {
                                    service.activePanel = ToolbarPanel.EMOJI;
                                    service.updatePanels();
                                    SymbolPanel emojiPanel = service.symbolPanel;
                                    if (emojiPanel != null) {
                                        service.showPanel(emojiPanel);
                                    }
                                }
                            } else if (ordinal != 2) {
                                service.typeText(inputConnection, text);
                            } else if (service.activePanel == ToolbarPanel.EMOJI) {
                                service.closePanel();
                            } else {
                                service.activePanel = ToolbarPanel.EMOJI;
                                service.updatePanels();
                                SymbolPanel emojiPanel = service.symbolPanel;
                                if (emojiPanel != null) {
                                    service.showPanel(emojiPanel);
                                }
                            }
                            break;
                        }
                        case 7: {
                            // Ordinals 1 and 2 toggle the clipboard panel. Other gestures commit
                            // the lower label directly through commitText rather than typeText.
                            service.resetComposing(true);
                            service.lastInputTime = 0L;
                            service.clearPendingState();
                            int ordinal = gesture.ordinal();
                            if (ordinal == 1) {
                                if (service.activePanel == ToolbarPanel.CLIPBOARD) {
                                    service.closePanel();
                                    break;
                                } else {
                                    service.showClipboard();
                                    break;
                                }
                            } else if (ordinal != 2) {
                                inputConnection.commitText(text, 1);
                                break;
                            } else if (service.activePanel == ToolbarPanel.CLIPBOARD) {
                                service.closePanel();
                                break;
                            } else {
                                service.showClipboard();
                                break;
                            }
                        }
                        case 8: {
                            // Ordinal 1 toggles the settings panel. Ordinal 2 also reopens a
                            // settings view still in the container. Other gestures type the lower
                            // label.
                            service.autoCapitalizedText = null;
                            service.lastInputTime = 0L;
                            int ordinal = gesture.ordinal();
                            if (ordinal == 1) {
                                if (service.activePanel == ToolbarPanel.SETTINGS) {
                                    service.closePanel();
                                } else {
                                    service.showSettings();
                                }
                            } else if (ordinal != 2) {
                                service.typeText(inputConnection, text);
                            } else {
                                ViewGroup panelContainer = service.panelContainer;
                                // The settings view still in the container while the panel is no
                                // longer active (sliding away) is shown again; an active one closes.
                                if (service.activePanel != ToolbarPanel.SETTINGS && Intrinsics.areEqual(panelContainer != null ? panelContainer.getChildAt(0) : null, service.settingsView)) {
                                    service.showSettings();
                                } else if (service.activePanel == ToolbarPanel.SETTINGS) {
                                    service.closePanel();
                                } else {
                                    service.showSettings();
                                }
                            }
                            break;
                        }
                        default:
                            // A kind ordinal above 8 throws, so the refresh and snapshot below do
                            // not run for that press.
                            throw new NoWhenBranchMatchedException();
                    }
                }
                // Reached after every handled key, including layout keys left by break dispatch
                // and presses with no input connection.
                service.refreshSuggestions();
                // Records the text before the cursor as it stands after this key's edits, for use
                // by later presses.
                service.keyedText = service.textBeforeCursor();
                return Unit.INSTANCE;
            }
        }
    }
}
