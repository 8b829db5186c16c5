/*
 * Checks the pure rules behind the keyboard under Robolectric on a fixed phone-sized screen:
 * comparator orders, case matching, completion and next-word lists, autocorrection, layout key
 * data, swipe classification and the calculator. Most tests call static helpers or the suggestion
 * engine directly, while corrections, swipes and sums go through the service of the shared
 * ImeHarness. Each test builds its inputs, runs one rule and compares the words or values it
 * yields with an exact expected list.
 */
package com.garvalor.swipekeys.ime;

import static org.junit.Assert.*;

import android.text.InputType;

import app.autocorrect.Correction;
import app.autocorrect.ScoredSuggestion;
import app.autocorrect.Suggestion;
import app.autocorrect.SuggestionEngine;
import app.autocorrect.SuggestionKind;
import app.autocorrect.WordCount;
import app.clipboard.CalculatorSuggestion;
import app.clipboard.ItemComparator;
import app.clipboard.ScoredAutoCorrectCandidate;
import app.clipboard.TieBreakingComparator;
import app.emoji.usage.UsageEntry;
import app.ime.ui.KeyboardView;
import app.ime.ui.SwipeGesture;
import app.keyboard.KeyDef;
import app.keyboard.KeyboardLayouts;
import app.keyboard.Language;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the keyboard's jobs rest on: orders, casing, completions, corrections, layouts, gestures, sums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class KeyboardRulesTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own harness for a plain
     * text input type.
     */
    ImeHarness ime = new ImeHarness(InputType.TYPE_CLASS_TEXT, 0);

    /**
     * Reduces each sorted item to the one string the asserts compare, whatever element type the
     * comparator was tried on.
     */
    static List<String> words(List<?> items) {
        ArrayList<String> words = new ArrayList<>();
        for (Object item : items) {
            // Any item matching none of the named types must be an IndexedValue holding a
            // Suggestion, or the casts throw ClassCastException.
            words.add(item instanceof Suggestion s ? s.word : item instanceof ScoredAutoCorrectCandidate c ? c.candidate.word
                    : item instanceof UsageEntry u ? u.emojiId : item instanceof WordCount w ? w.word
                    : item instanceof ScoredSuggestion s ? s.suggestion.word : ((Suggestion) ((IndexedValue<?>) item).getValue()).word);
        }
        return words;
    }

    /**
     * Builds a COMPLETION suggestion with null in the two remaining fields, for tests where only
     * the word matters.
     */
    static Suggestion word(String word) {
        return new Suggestion(word, SuggestionKind.COMPLETION, null, null);
    }

    @Test
    public void comparatorOrders() {
        List<?> candidates = List.of(new ScoredAutoCorrectCandidate(word("far"), -2, 0), new ScoredAutoCorrectCandidate(word("late"), -1, 2),
                new ScoredAutoCorrectCandidate(word("early"), -1, 1));
        // The expected order puts the two -1 entries ahead of far at -2, then breaks the tie
        // between them by the third argument, so early with 1 comes before late with 2.
        assertEquals(List.of("early", "late", "far"), words(CollectionsKt.sortedWith(candidates, new TieBreakingComparator(new ItemComparator(2), 3))));
        List<?> usages = List.of(new UsageEntry(1, 5, "old", "a"), new UsageEntry(1, 9, "new", "b"), new UsageEntry(7, 5, "often", "c"));
        // Expected: the second value descending (9, then 5 and 5), with the tie between the two 5s
        // broken by the first value, 7 before 1.
        assertEquals(List.of("new", "often", "old"), words(CollectionsKt.sortedWith(usages, new TieBreakingComparator(new ItemComparator(3), 4))));
        // The other kind flips the roles: the first value leads (7 beats 1), and the 1s are split
        // by the second value, 9 before 5.
        assertEquals(List.of("often", "new", "old"), words(CollectionsKt.sortedWith(usages, new TieBreakingComparator(new ItemComparator(4), 5))));
        // ItemComparator(-1) alone is expected to give ascending counts: b with 1 before a with 3.
        assertEquals(List.of("b", "a"), words(CollectionsKt.sortedWith(List.of(new WordCount("a", 3), new WordCount("b", 1)), new ItemComparator(-1))));
        List<IndexedValue<Suggestion>> indexed = List.of(new IndexedValue<>(1, word("second")), new IndexedValue<>(0, word("first")));
        for (int kind = 0; kind <= 2; kind++) {
            // A comparator that always ties leaves the choice to the tie-break. For kinds 0 to 2
            // the expected order follows the index, 0 before 1, not the order of the list.
            assertEquals(List.of("first", "second"), words(CollectionsKt.sortedWith(indexed, new TieBreakingComparator((a, b) -> 0, kind))));
        }
        Suggestion later = word("later");
        later.order = 1;
        List<ScoredSuggestion> scored = List.of(new ScoredSuggestion(later, 3), new ScoredSuggestion(word("sooner"), 3));
        // With equal scores of 3 and a tie-all comparator, kind 11 is expected to put the
        // suggestion whose order is 1 after the one left unset.
        assertEquals(List.of("sooner", "later"), words(CollectionsKt.sortedWith(scored, new TieBreakingComparator((a, b) -> 0, 11))));
    }

    @Test
    public void casingFollowsTheTypedWord() {
        Locale ru = SuggestionEngine.RU_LOCALE;
        // Two or more typed letters, all capitals, give all capitals. A capital first letter alone
        // gives only a capital first letter, so a lone 'I' yields 'Ive', not 'IVE'.
        assertEquals("THE", SuggestionEngine.matchCase("TH", "the", Locale.ENGLISH));
        assertEquals("The", SuggestionEngine.matchCase("Th", "the", Locale.ENGLISH));
        assertEquals("Ive", SuggestionEngine.matchCase("I", "ive", Locale.ENGLISH));
        // A leading apostrophe means the first typed character is no capital letter, so the word
        // stays in lower case.
        assertEquals("the", SuggestionEngine.matchCase("'T", "the", Locale.ENGLISH));
        // The hyphen between П and Р does not stop the all-capitals rule, and Ё is cased through
        // the Russian locale.
        assertEquals("ПРИВЕТ", SuggestionEngine.matchCase("П-Р", "привет", ru));
        assertEquals("Ёлка", SuggestionEngine.matchCase("Ё", "ёлка", ru));
    }

    @Test
    public void completionAndNextWordLists() {
        ArrayList<Suggestion> out = new ArrayList<>();
        HashSet<String> seen = new HashSet<>(List.of("then"));
        // Expected trace: 'th' adds nothing and 'the' and 'The' yield a single 'The'. 'then' is
        // skipped as already seen, 'they' and 'this' take the case of 'Th', and the limit of 3
        // leaves 'that' out.
        SuggestionEngine.addCompletions(List.of("th", "the", "The", "then", "they", "this", "that"), "Th", "th", Locale.ENGLISH, out, seen, 3);
        assertEquals(List.of("The", "They", "This"), words(out));
        out.clear();
        seen.clear();
        SuggestionEngine.addNextWords(List.of("ёлка", "елка", "", "да", "нет", "и", "или", "но", "а"), SuggestionEngine.RU_LOCALE, true, out, seen);
        // The expected list is five capitalized words: 'елка' adds nothing after 'Ёлка', and the
        // list stops before 'но'.
        assertEquals(List.of("Ёлка", "Да", "Нет", "И", "Или"), words(out));
    }

    /**
     * Puts the caret after the typed text, refreshes the suggestions and returns whatever
     * correction the service then holds.
     */
    String correction(String typed) {
        ime.field.setText(typed);
        ime.field.setSelection(typed.length());
        ime.service.refreshSuggestions();
        return ime.service.pendingCorrection;
    }

    @Test
    public void correctionRules() {
        // Each pair is a typed word and its expected correction. The capital of 'Teh' carries into
        // 'The', while 'tmrow', a Russian prefix, 'qqq', the known 'home' and a single letter get
        // none.
        String[][] cases = {{"Teh", "The"}, {"tge", "the"}, {"helo", "help"}, {"hme", "home"}, {"tmorow", "tomorrow"},
                {"waht", "want"}, {"tmrow", null}, {"прив", null}, {"qqq", null}, {"home", null}, {"h", null}};
        for (String[] c : cases) {
            // The typed word is the assert message, so a failure names its case.
            assertEquals(c[0], c[1], correction(c[0]));
        }
        SuggestionEngine engine = ime.service.getSuggestionEngine();
        Correction found = engine.findCorrection(Language.EN, List.of("x", " How "), "ARE");
        // Previous words are expected back trimmed and lower-cased, with only ' How ' kept of the
        // two, and 'ARE' lowered to 'are'.
        assertEquals(List.of("en", List.of("how"), "are"), List.of(found.language, found.previousWords, found.word));
        // With no previous word, or with 'zebra' after 'how', no correction is expected.
        assertNull(engine.findCorrection(Language.EN, List.of(), "are"));
        assertNull(engine.findCorrection(Language.EN, List.of("how"), "zebra"));
        // Known-word checks are expected to trim and ignore case. Each language has its own list,
        // so 'home' is unknown in Russian.
        assertTrue(engine.isKnownWord(Language.EN, " LOL "));
        assertTrue(engine.isKnownWord(Language.RU, "ещё"));
        assertFalse(engine.isKnownWord(Language.RU, "home"));
    }

    @Test
    public void layouts() {
        List<? extends List<KeyDef>> en = KeyboardLayouts.enLettersNumberRowLayout.rows;
        assertEquals(5, en.size());
        // The English layout with a number row has five rows. Its first key is the digit 1 in both
        // cases, with '<' as downLabel.
        assertEquals(List.of("num_1", "1", "1", "<"), List.of(en.get(0).get(0).keyId, en.get(0).get(0).lowerLabel, en.get(0).get(0).upperLabel, en.get(0).get(0).downLabel));
        assertEquals("«", en.get(1).get(0).downLabel);
        // Without the number row, the first letter key carries the digit 1 as its downLabel
        // instead.
        assertEquals("1", KeyboardLayouts.enLettersLayout.rows.get(0).get(0).downLabel);
        List<KeyDef> ruNumbers = KeyboardLayouts.ruLettersNumberRowLayout.rows.get(0);
        // The Russian number row starts with ё rather than a digit, and its second key has '<' as
        // downLabel.
        assertEquals(List.of("ch_ё", "ё", "Ё", "~"), List.of(ruNumbers.get(0).keyId, ruNumbers.get(0).lowerLabel, ruNumbers.get(0).upperLabel, ruNumbers.get(0).downLabel));
        assertEquals("<", ruNumbers.get(1).downLabel);
        assertEquals(4, KeyboardLayouts.ruLettersLayout.rows.size());
        // symbolKey is expected to drop the downLabel when its last argument is 6 and keep it when
        // it is 4.
        assertNull(KeyboardLayouts.symbolKey(null, "{", "x", 6).downLabel);
        assertEquals("x", KeyboardLayouts.symbolKey(null, "{", "x", 4).downLabel);
        for (List<KeyDef> row : KeyboardLayouts.numpadLayout.rows) {
            float sum = 0;
            for (KeyDef key : row) {
                sum += key.weight;
            }
            // Every numpad row's weights must sum to 4, with 0.001 allowed for float rounding.
            assertEquals(4f, sum, 0.001f);
        }
    }

    @Test
    public void swipeClassification() {
        KeyboardView view = ime.service.keyboardView;
        // pressedKey must be set before classifying, because the same move reads differently on a
        // letter key and on backspace.
        view.pressedKey = KeyboardLayouts.enLettersLayout.rows.get(0).get(0);
        // On a letter key, a move of 50 to the right is still a tap and 70 is a right swipe. An
        // equal diagonal of 60 and 60 counts as down.
        assertEquals(SwipeGesture.TAP, view.classifySwipe(31, -31));
        assertEquals(SwipeGesture.TAP, view.classifySwipe(50, 0));
        assertEquals(SwipeGesture.SWIPE_RIGHT, view.classifySwipe(70, 20));
        assertEquals(SwipeGesture.SWIPE_DOWN, view.classifySwipe(60, 60));
        assertEquals(SwipeGesture.SWIPE_UP, view.classifySwipe(10, -60));
        view.pressedKey = KeyboardLayouts.backspaceKey(1f);
        // On backspace, 45 to the right is already a swipe. With 65 downward, -46 reads as left
        // but -44 as down.
        assertEquals(SwipeGesture.SWIPE_RIGHT, view.classifySwipe(45, 0));
        assertEquals(SwipeGesture.SWIPE_LEFT, view.classifySwipe(-46, 65));
        assertEquals(SwipeGesture.SWIPE_DOWN, view.classifySwipe(-44, 65));
    }

    @Test
    public void calculatorRules() {
        // Each case is input, expected result and expected count of characters replaced before the
        // cursor. The count covers only the expression: 'sum (2+3)×4' replaces the 7 of '(2+3)×4',
        // 'Room 4 12*3' only the 4 of '12*3'. Division by zero, a bare number, a trailing operator
        // and an open bracket give nothing.
        String[][] cases = {{"2+3*4", "14", "5"}, {"sum (2+3)×4", "20", "7"}, {"7÷2", "3.5", "3"}, {"0.1+0.2", "0.3", "7"},
                {"1/3", "0.3333333333", "3"}, {"−3+1", "-2", "4"}, {"5/0", null, null}, {"12", null, null}, {"2+", null, null}, {"(2+3", null, null},
                {"12 + 30", "42", "7"}, {"Room 4 12*3", "36", "4"}};
        for (String[] c : cases) {
            CalculatorSuggestion result = ime.service.calculate(c[0]);
            // A null result must come with a null count. The count is compared as a string, so
            // every column fits one String array.
            assertEquals(c[0], c[1], result == null ? null : result.result);
            assertEquals(c[0], c[2], result == null ? null : String.valueOf(result.replaceBeforeCursor));
        }
    }
}
