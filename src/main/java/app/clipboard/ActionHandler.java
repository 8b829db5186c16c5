/*
 * Supplies the IME service's callbacks, and each instance keeps one behavior for its whole life.
 * The branches work through the service's current InputConnection and its shared fields such as
 * lastTypedWord, autoSpaceInserted, pendingCorrection and currentSuggestions. Paths that change
 * text clear the suggestion bar and then call refreshSuggestions, so the bar is rebuilt for the
 * new cursor context. Kinds 0 to 3 return Unit, and the word check returns a Boolean.
 */
package app.clipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.autocorrect.CorrectionStatStore;
import app.autocorrect.PersonalSuggestionStore;
import app.autocorrect.SuggestionEngine;
import app.autocorrect.DictionaryWordStat;
import app.ime.ui.PreviewState;
import app.ime.ui.SuggestionAction;
import app.ime.ui.SuggestionBar;
import app.ime.ui.SuggestionItem;
import app.keyboard.Language;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;

public final class ActionHandler implements WordValidator {
    /**
     * Kind 0 handles a suggestion tap, 1 a symbol preview, 2 an emoji commit and 3 a clipboard
     * paste. Any other value runs the known-word check.
     */
    public final int kind;
    public final SwipeImeService service;

    public ActionHandler(SwipeImeService swipeImeService, int i) {
        this.kind = i;
        this.service = swipeImeService;
    }

    // Handles suggestion taps, symbol previews, emoji and clipboard inserts and known-word checks, chosen by kind.
    @Override
    public final Object invoke(Object o) {
        switch (this.kind) {
            case 0 -> {
                SuggestionItem it = (SuggestionItem) o;
                SuggestionAction action = it.action;
                String text = it.payload;

                // The action ordinal picks the branch. 0 inserts a word suggestion, 1 adds the
                // payload word to the personal dictionary, and 2 replaces text before the cursor
                // with the payload. Any other ordinal throws.
                switch (action.ordinal()) {
                    case 0 -> {
                        String insert = it.text;
                        boolean isCorrection = it.isCorrection;

                        InputConnection inputConnection = this.service.getCurrentInputConnection();
                        if (inputConnection != null) {
                            this.service.suspendSuggestions(true);
                            String currentText = this.service.textBeforeCursor();
                            // The typed prefix is the partial word just before the cursor. The
                            // prefix and the suggestion are both normalized, so the checks below
                            // compare their folded forms.
                            String typedPrefix = SwipeImeService.extractTypedPrefix(currentText);

                            String typedPrefixFolded = SwipeImeService.normalize(typedPrefix);
                            String insertFolded = SwipeImeService.normalize(insert);

                            CharSequence textAfter = inputConnection.getTextAfterCursor(1, 0);
                            // A null or empty result means the cursor is at the end of the text.
                            // Only then is a trailing space appended.
                            boolean isEnd = textAfter == null || textAfter.length() == 0;

                            // The preceding words come from the text captured before any commit.
                            // They are later passed to learnWord together with the inserted word.
                            List candidates = this.service.previousWords(2, currentText, typedPrefix);

                            if (typedPrefix.length() > 0) {
                                // Picking the word already typed changes nothing. It returns early
                                // and skips learning and the refresh.
                                if (insertFolded.equals(typedPrefixFolded)) {
                                    return Unit.INSTANCE;
                                }

                                // When the suggestion extends the prefix, only the missing tail is
                                // committed. For example, typed "hel" with suggestion "hello"
                                // commits "lo", plus a space at the end of the text.
                                if (insertFolded.startsWith(typedPrefixFolded)) {
                                    // This guards substring: a folded match can still leave the
                                    // original insert no longer than the prefix, and then nothing
                                    // is committed.
                                    if (insert.length() <= typedPrefix.length()) {
                                        return Unit.INSTANCE;
                                    }
                                    String remainder = insert.substring(typedPrefix.length());

                                    String textToCommit = remainder;
                                    if (isEnd) {
                                        textToCommit = remainder + ' ';
                                    }
                                    inputConnection.commitText(textToCommit, 1);
                                } else {
                                    // Otherwise the typed prefix is deleted and the whole
                                    // suggestion is committed, so "teh" is replaced by "the".
                                    inputConnection.deleteSurroundingText(typedPrefix.length(), 0);

                                    String textToCommit = insert;
                                    if (isEnd) {
                                        textToCommit = insert + ' ';
                                    }
                                    inputConnection.commitText(textToCommit, 1);
                                }
                            } else {
                                // With no prefix, a blank suggestion is ignored and a non-blank
                                // one is inserted as a new word.
                                if (StringsKt.isBlank(insert)) {
                                    return Unit.INSTANCE;
                                }

                                String textToCommit = insert;
                                if (isEnd) {
                                    textToCommit = insert + ' ';
                                }
                                inputConnection.commitText(textToCommit, 1);
                            }

                            PersonalSuggestionStore personalStore = this.service.personalSuggestionStore();
                            personalStore.learnWord(candidates, insert);

                            // A correction is recorded only when it replaced something the user
                            // typed. The typed prefix and the chosen word are stored as the pair.
                            if (isCorrection && typedPrefix.length() > 0) {
                                CorrectionStatStore value = (CorrectionStatStore) this.service.correctionStats.getValue();
                                value.recordCorrection(1, 0, typedPrefix, insert);
                            }

                            // This equals isEnd, so it is true exactly when a trailing space was
                            // appended above.
                            this.service.autoSpaceInserted = isEnd;

                            SwipeImeService svc2 = this.service;
                            svc2.lastTypedWord = insertFolded;
                            // The committed word becomes the last typed word in folded form. The
                            // input time and any pending correction are cleared along with it.
                            svc2.lastInputTime = 0L;
                            svc2.pendingCorrection = null;

                            SwipeImeService svc = this.service;
                            SuggestionBar bar = svc.suggestionBar;
                            // The bar and currentSuggestions are emptied first, then
                            // refreshSuggestions builds a new list for the new context.
                            if (bar != null) {
                                List emptyList = EmptyList.INSTANCE;
                                bar.setSuggestions(emptyList);
                            }
                            List emptyList2 = EmptyList.INSTANCE;
                            svc.currentSuggestions = emptyList2;
                            svc.refreshSuggestions();
                        }
                    }
                    case 1 -> {
                        PersonalSuggestionStore personal = this.service.personalSuggestionStore();
                        Map dictionaryWords = personal.dictionaryWords;
                        // cleanWord can return null. In that case nothing is stored, isNewFlag
                        // stays false, and only the bar is reset.
                        String cleaned = PersonalSuggestionStore.cleanWord(text);
                        boolean isNewFlag = false;
                        if (cleaned != null) {
                            String key = PersonalSuggestionStore.normalize(cleaned);
                            long currentTimeMillis = System.currentTimeMillis();
                            // This must be checked before put, because after put the key is always
                            // present.
                            isNewFlag = !dictionaryWords.containsKey(key);

                            DictionaryWordStat stat = new DictionaryWordStat(key, cleaned, currentTimeMillis);
                            dictionaryWords.put(key, stat);

                            // The word is also credited through updateWord with the same
                            // timestamp. After that the store is trimmed and saved on every add.
                            personal.updateWord(currentTimeMillis, cleaned, 12);

                            personal.trim();
                            personal.save(false);
                        }
                        SwipeImeService svc2 = this.service;

                        // lastTypedWord is overwritten only for a word that was not already in the
                        // dictionary.
                        if (isNewFlag) {
                            svc2.lastTypedWord = SwipeImeService.normalize(text);
                        }

                        List emptyList3 = EmptyList.INSTANCE;
                        svc2.currentSuggestions = emptyList3;

                        SuggestionBar bar = svc2.suggestionBar;
                        if (bar != null) {
                            bar.setSuggestions(emptyList3);
                        }
                        svc2.refreshSuggestions();
                    }
                    case 2 -> {
                        InputConnection currentInputConnection = this.service.getCurrentInputConnection();
                        if (currentInputConnection != null) {
                            SwipeImeService svc3 = this.service;
                            svc3.suspendSuggestions(true);
                            svc3.pendingCorrection = null;
                            // replaceBeforeCursor says how many characters before the cursor the
                            // payload replaces. Zero or less means a plain insert.
                            int deleteCount = it.replaceBeforeCursor;
                            if (deleteCount > 0) {
                                currentInputConnection.deleteSurroundingText(deleteCount, 0);
                            }
                            currentInputConnection.commitText(text, 1);
                            // Unlike a word suggestion, this never appends a space, and it clears
                            // lastTypedWord instead of setting it.
                            svc3.autoSpaceInserted = false;
                            svc3.lastTypedWord = null;
                            svc3.lastInputTime = 0L;
                            List emptyList4 = EmptyList.INSTANCE;
                            svc3.currentSuggestions = emptyList4;
                            SuggestionBar bar = svc3.suggestionBar;
                            if (bar != null) {
                                bar.setSuggestions(emptyList4);
                            }
                            svc3.refreshSuggestions();
                        }
                    }
                    default -> throw new NoWhenBranchMatchedException();
                }
                return Unit.INSTANCE;
            }
            case 1 -> {
                PreviewState previewState = (PreviewState) o;

                TextView textView = this.service.previewText;
                if (textView != null) {
                    PopupWindow popupWindow = this.service.previewPopup;
                    if (popupWindow != null) {
                        View view = this.service.anchorView;
                        if (view != null) {
                            // The preview needs its text view, popup and anchor. It is hidden when
                            // there is no state or when any toolbar panel is open.
                            if (previewState == null || this.service.activePanel != ToolbarPanel.NONE) {
                                this.service.hidePreview();
                                return Unit.INSTANCE;
                            }

                            SharedPreferences sharedPreferences = this.service.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
                            // symbol_preview defaults to false, so previews appear only after the
                            // preference is switched on.
                            if (!sharedPreferences.getBoolean("symbol_preview", false)) {
                                this.service.hidePreview();
                                return Unit.INSTANCE;
                            }

                            int size = this.service.dp(48);
                            int margin = this.service.dp(8);
                            // This centres the square on the key. If dp(48) gives 144 px and
                            // anchorCenterX is 300, then x = 300 - 72 = 228.
                            int x = (int) (previewState.anchorCenterX - size / 2.0f);

                            // showAsDropDown offsets from the anchor's bottom edge, so subtracting
                            // the anchor height moves to its top. The popup then sits its own size
                            // plus the margin above anchorTop. With anchorTop 100, height 200,
                            // size 144 and margin 24, y = -268.
                            int y = (int) (previewState.anchorTop - view.getHeight() - (float) size - margin);

                            textView.setText(previewState.text);
                            textView.setVisibility(View.VISIBLE);

                            // A popup that is already showing is moved and resized in place. A new
                            // one is shown only once the anchor has a window token, which
                            // showAsDropDown needs.
                            if (popupWindow.isShowing()) {
                                popupWindow.update(view, x, y, size, size);
                            } else if (view.getWindowToken() != null) {
                                popupWindow.setWidth(size);
                                popupWindow.setHeight(size);
                                popupWindow.showAsDropDown(view, x, y, 0);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 2 -> {
                String emoji = (String) o;
                InputConnection currentInputConnection = this.service.getCurrentInputConnection();
                if (currentInputConnection != null) {
                    currentInputConnection.commitText(emoji, 1);
                }
                // Suggestions are refreshed even when no connection was available to commit the
                // emoji.
                this.service.refreshSuggestions();
                return Unit.INSTANCE;
            }
            case 3 -> {
                String text2 = (String) o;
                // The pasted text is noted before the commit. Without a connection the commit is
                // skipped, but the note, the refresh and the optional close still happen.
                this.service.noteTyped(text2);
                InputConnection currentInputConnection = this.service.getCurrentInputConnection();
                if (currentInputConnection != null) {
                    currentInputConnection.commitText(text2, 1);
                }
                this.service.refreshSuggestions();

                SharedPreferences sharedPreferences = this.service.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
                // close_clipboard_after_paste defaults to true, so the clipboard panel closes
                // after a paste unless it was turned off.
                if (sharedPreferences.getBoolean("close_clipboard_after_paste", true)) {
                    this.service.closeClipboard();
                }
                return Unit.INSTANCE;
            }
            default -> {
                String word = (String) o;

                SuggestionEngine engine = this.service.getSuggestionEngine();
                String texttrim = StringsKt.trim((CharSequence) word).toString();

                // An empty or whitespace-only word is never known. Otherwise the word counts if
                // the Russian or the English dictionary knows it, and Russian is checked first.
                if (texttrim.length() != 0 && (engine.isKnownWord(Language.RU, texttrim) || engine.isKnownWord(Language.EN, texttrim))) {
                    return true;
                }
                return false;
            }
        }
    }
}
