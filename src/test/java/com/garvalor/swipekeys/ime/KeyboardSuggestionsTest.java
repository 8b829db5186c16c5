/*
 * Drives the keyboard the way a user would, tapping keys by id and picking chips through an
 * ImeHarness, then checks the chips, the field text and the stores behind them. Covered: ranked
 * completions and next words, learning of picked words, adding unknown words to the dictionary,
 * autocorrection on space with its undo and exclusion, the calculator chip, and refreshes after
 * pastes and cursor moves. Preferences are set and read through helpers of KeyboardJobsTest.
 */
package com.garvalor.swipekeys.ime;

import static com.garvalor.swipekeys.ime.KeyboardJobsTest.prefs;
import static com.garvalor.swipekeys.ime.KeyboardJobsTest.set;
import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.InputType;
import android.view.View;

import app.autocorrect.CorrectionStatStore;
import app.autocorrect.ExclusionStore;
import app.autocorrect.PersonalSuggestionStore;
import app.ime.ui.SwipeGesture;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The suggestion bar's jobs: completions, next words, learning, the dictionary, corrections, the calculator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class KeyboardSuggestionsTest {
    ImeHarness ime = new ImeHarness(InputType.TYPE_CLASS_TEXT, 0);

    /**
     * A space maps to the 'space' key and every other character to 'ch_' plus that character as
     * given.
     */
    void type(String word) {
        for (char c : word.toCharArray()) {
            ime.tap(c == ' ' ? "space" : "ch_" + c);
        }
    }

    @Test
    public void completionsThenNextWordsRankedByGrammarButNoneForPasswords() {
        type("ho");
        // '+ Ho' is the chip that adds the typed word to the dictionary, listed ahead of the
        // completions.
        assertEquals(List.of("+ Ho", "How", "Home"), ime.chips());
        type("w ");
        assertEquals(List.of("are", "is", "do", "about", "much"), ime.chips());
        type("i");
        assertEquals(List.of("is", "it", "idea", "in"), ime.chips());
        type("s ");
        // 'lang' switches to Russian, so the words after 'в' come from Russian lists.
        ime.tap("lang");
        type("в ");
        assertEquals(List.of("городе", "доме", "общем", "этом", "том"), ime.chips());
        // A password field still types letters but must show no chips and hide the bar.
        ImeHarness password = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        password.tap("ch_h", "ch_o");
        assertEquals("ho", password.text());
        assertEquals(List.of(), password.chips());
        assertEquals(View.GONE, password.service.suggestionBar.getVisibility());
    }

    @Test
    public void pickedWordsAndPairsAreLearnedAndComeFirst() {
        type("good ");
        assertEquals(List.of("morning", "night", "luck", "idea"), ime.chips());
        ime.pick("idea");
        type("good ho");
        ime.pick("home");
        ime.tap("emoji");
        assertEquals("Good idea good home,", ime.text());
        PersonalSuggestionStore store = ime.service.personalSuggestionStore();
        // Keys of pairs and triples join their words with a tab, in typed order.
        assertEquals(4, store.words.get("home").count);
        assertEquals(6, store.bigrams.get("good\thome").count);
        assertEquals(6, store.trigrams.get("idea\tgood\thome").count);
        assertNull(store.bigrams.get("good\tidea"));
        type(" good ");
        // The learned 'home' and 'idea' now lead, ahead of the three that came first before.
        assertEquals(List.of("home", "idea", "morning", "night", "luck"), ime.chips());
    }

    @Test
    public void unknownWordOffersAddToDictionary() {
        type("zorb");
        // The chip list is the failure message, so a miss shows what was offered.
        assertTrue(ime.chips().toString(), ime.chips().contains("+ Zorb"));
        ime.pick("+ Zorb");
        PersonalSuggestionStore store = ime.service.personalSuggestionStore();
        // The word is kept under its lower-case key with the case it was added in, and is already
        // in preferences when pick returns.
        assertEquals("Zorb", store.dictionaryWords.get("zorb").word);
        assertTrue(prefs("swipekeys_personal_suggestions").getString("dictionaryWords", "").contains("Zorb"));
        assertFalse(ime.chips().contains("+ Zorb"));
        type(" zo");
        // The added word now completes 'zo' with its stored capital, while the new prefix gets its
        // own add chip.
        assertEquals(List.of("+ zo", "Zorb"), ime.chips());
    }

    @Test
    public void autocorrectionOnSpaceItsUndoAndExclusion() {
        type("teh ");
        // Before auto_correct is set, space leaves 'teh' as typed, only capitalized at the start.
        assertEquals("Teh ", ime.text());
        set("auto_correct", true);
        type("teh");
        assertEquals(List.of("the", "+ teh"), ime.chips());
        type(" ");
        assertEquals("Teh the ", ime.text());
        CorrectionStatStore stats = (CorrectionStatStore) ime.service.correctionStats.getValue();
        assertEquals(1, stats.stats.get("teh\tthe").acceptedCount);
        // Backspace right after an autocorrection restores the typed word and records the pair as
        // an exclusion, so the next 'teh ' stays.
        ime.tap("backspace");
        assertEquals("Teh teh", ime.text());
        ExclusionStore exclusions = (ExclusionStore) ime.service.exclusionStore.getValue();
        assertEquals(1, exclusions.entries.get("teh\tthe").count);
        // In the stored preference, the tab is written as a backslash followed by t.
        assertTrue(prefs("swipekeys_auto_correct_exclusions").getString("exclusions", "").contains("teh\\tthe"));
        type(" teh ");
        assertEquals("Teh teh teh ", ime.text());
        type("teh");
        ime.pick("the");
        assertEquals("Teh teh teh the ", ime.text());
        // Picking the correction by hand counts as a selection, not an acceptance.
        assertEquals(1, stats.stats.get("teh\tthe").selectedCount);
    }

    @Test
    public void calculatorChipOffersTheResult() {
        ime.tap("numpad", "1", "2", "op_plus", "3", "op_mul", "2");
        // 12+3×2 is expected to give 18, so multiplication binds first.
        assertEquals("18", ime.chips().get(0));
        ime.pick("18");
        assertEquals("18", ime.text());
        ime.tap("op_div", "4", "=");
        ime.pick("4.5");
        // The first pick replaced '12+3*2' with 18, while a pick after '=' is expected to append,
        // keeping '18/4='.
        assertEquals("18/4=4.5", ime.text());
    }

    /** What the system reports after any edit or cursor move, the keyboard's own keys included. */
    void selectionReported(int from, int to) {
        // from is the old caret and to the new one. -1 for both candidate bounds means no
        // composing region.
        ime.service.onUpdateSelection(from, from, to, to, -1, -1);
    }

    @Test
    public void pasteAndCursorMoveRefreshTheShiftAndTheChipsButTheKeysOwnReportChangesNothing() {
        ((ClipboardManager) ime.service.clipboardManager.getValue()).setPrimaryClip(ClipData.newPlainText("", "Gate 14B"));
        // Swiping up on the numpad key opens the clipboard view; clicking its first item pastes
        // 'Gate 14B'.
        ime.key("numpad", SwipeGesture.SWIPE_UP);
        ime.service.clipboardView.itemList.getChildAt(0).performClick();
        selectionReported(0, 8);
        ime.tap("ch_x");
        ime.field.setSelection(0);
        selectionReported(9, 0);
        ime.tap("num_1");
        // Moving the caret to the start turned shift on, and this report follows the '1' key's own
        // edit, so the next 'a' still comes out as 'A'.
        selectionReported(0, 1);
        ime.tap("ch_a");
        assertEquals("1AGate 14Bx", ime.text());
        ime.field.setSelection(11);
        selectionReported(2, 11);
        type(" good ho");
        ime.field.setSelection(17);
        // Position 17 sits right after 'good ': 11 characters plus ' good ' make 17. The chips
        // must be next words for 'good', not completions of 'ho'.
        selectionReported(19, 17);
        assertEquals(List.of("morning", "night", "luck", "idea"), ime.chips());
    }
}
