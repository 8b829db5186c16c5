/*
 * Defines the on-screen keyboard layouts as lists of KeyDef rows wrapped in Layout objects, all
 * created once in the static initializer. buildKeyboardRows assembles a letter layout for a
 * Language from three hard-coded letter rows. It gives each letter a long-press hint through
 * charKey and one of the hint maps, then appends a shift/backspace row and a fixed bottom row. The
 * hint maps and number-symbol lists are static fields that buildKeyboardRows reads, so the static
 * block assigns them before it builds any layout. The symbol and numpad layouts are written out
 * key by key, mostly through symbolKey and backspaceKey.
 */
package app.keyboard;

import kotlin.NoWhenBranchMatchedException;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class KeyboardLayouts {
    /**
     * Hint maps are typed Object and cast to Map where they are read, so a value of another type
     * would fail with ClassCastException only inside buildKeyboardRows.
     */
    public static final Object enSymbolMap;
    public static final Object ruSymbolMap;
    /**
     * The alternate maps cover only the top-row letters, and buildKeyboardRows applies them to
     * that row alone.
     */
    public static final Object enAltSymbolMap;
    public static final Object ruAltSymbolMap;
    /**
     * Indexed in step with the number row: entry i becomes the hint of the i-th number key, so
     * each list must be at least as long as its row (10 entries for EN, 11 for RU).
     */
    public static final List<String> enNumberSymbols;
    public static final List<String> ruNumberSymbols;

    public static final Layout enLettersLayout;
    public static final Layout ruLettersLayout;
    public static final Layout enLettersNumberRowLayout;
    public static final Layout ruLettersNumberRowLayout;
    public static final Layout symbolsLayout;
    public static final Layout altSymbolsLayout;
    public static final Layout numpadLayout;

    private KeyboardLayouts() {
    }

    /**
     * Returns rows from top to bottom: the optional number row, three letter rows (the third
     * framed by shift and backspace) and the bottom function row. A language whose ordinal is
     * neither 0 nor 1 makes the first switch throw NoWhenBranchMatchedException.
     */
    public static ArrayList<List<KeyDef>> buildKeyboardRows(Language language, boolean useAltButtons) {
        // Ordinal 0 carries the Cyrillic letters, ordinal 1 the Latin ones.
        List topLetters;
        switch (language.ordinal()) {
            case 0:
                topLetters = CollectionsKt.listOf(new String[]{"й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "х"});
                break;
            case 1:
                topLetters = CollectionsKt.listOf(new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"});
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        List midLetters;
        switch (language.ordinal()) {
            case 0:
                midLetters = CollectionsKt.listOf(new String[]{"ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "э"});
                break;
            case 1:
                midLetters = CollectionsKt.listOf(new String[]{"a", "s", "d", "f", "g", "h", "j", "k", "l"});
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        List bottomLetters;
        switch (language.ordinal()) {
            case 0:
                bottomLetters = CollectionsKt.listOf(new String[]{"я", "ч", "с", "м", "и", "т", "ь", "б", "ю"});
                break;
            case 1:
                bottomLetters = CollectionsKt.listOf(new String[]{"z", "x", "c", "v", "b", "n", "m"});
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The letter switches key on ordinal, while the hint maps are picked by comparing with
        // Language.EN, so reordering the enum would change the letters without changing the hints.
        Object letterSymbols = language == Language.EN ? enSymbolMap : ruSymbolMap;
        Object altSymbols = (language == Language.EN) ? enAltSymbolMap : ruAltSymbolMap;

        ArrayList<List<KeyDef>> rows = new ArrayList<>();

        // The extended variant adds a number row and alternate hints on the top letter row.
        if (useAltButtons) {
            List<KeyDef> numberRow;
            if (language == Language.EN) {
                List numbers = CollectionsKt.listOf(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"});
                // Presizes the list to the source size, here 10.
                ArrayList<KeyDef> numberKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(numbers, 10));
                int index = 0;
                for (Object item : numbers) {
                    int nextIndex = index + 1;
                    // index goes negative only after int wraparound, so with 10 or 11 items this
                    // branch cannot fire.
                    if (index < 0) { CollectionsKt.throwIndexOverflow();throw null; }
                    String n = (String) item;
                    // Example: "1" sits at index 0, so its key gets id "num_1", text and label "1"
                    // and hint "<".
                    numberKeys.add(new KeyDef("num_" + n, n, n, enNumberSymbols.get(index), KeyKind.CHAR, 0f, 32));
                    index = nextIndex;
                }
                numberRow = numberKeys;
            } else {
                List numbers = CollectionsKt.listOf(new String[]{"ё", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"});
                ArrayList<KeyDef> numberKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(numbers, 10));
                int index = 0;
                for (Object item : numbers) {
                    int nextIndex = index + 1;
                    if (index < 0) { CollectionsKt.throwIndexOverflow();throw null; }
                    String n = (String) item;
                    // ё sits at index 0 before the digits, so it gets a letter-style id "ch_ё",
                    // the capital label "Ё" and hint "~". That is why ruNumberSymbols carries one
                    // extra leading entry, which leaves "1" with the same hint "<" as in EN.
                    String id = "ё".equals(n) ? ("ch_" + n) : ("num_" + n);
                    String label = "ё".equals(n) ? "Ё" : n;
                    numberKeys.add(new KeyDef(id, n, label, ruNumberSymbols.get(index), KeyKind.CHAR, 0f, 32));
                    index = nextIndex;
                }
                numberRow = numberKeys;
            }
            rows.add(numberRow);
        }

        ArrayList<KeyDef> topRow = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(topLetters, 10));
        for (Object item : topLetters) {
            String l = (String) item;
            // With useAltButtons the top row takes its hints only from the alternate map, so EN
            // "q" gets "«" instead of "1".
            topRow.add(charKey(l, (Map<String, String>) (useAltButtons ? (Map) altSymbols : (Map) letterSymbols)));
        }
        rows.add(topRow);

        ArrayList<KeyDef> midRow = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(midLetters, 10));
        for (Object item : midLetters) {
            String l = (String) item;
            // Middle and bottom letters use the plain map whatever useAltButtons is.
            midRow.add(charKey(l, (Map<String, String>) letterSymbols));
        }
        rows.add(midRow);

        List<KeyDef> shift = CollectionsKt.listOf(new KeyDef("shift", "⇧", "⇧", null, KeyKind.SHIFT, 1.1f, 8));

        ArrayList<KeyDef> bottomLetterKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bottomLetters, 10));
        for (Object item : bottomLetters) {
            String l = (String) item;
            bottomLetterKeys.add(charKey(l, (Map<String, String>) letterSymbols));
        }
        // plus builds new lists in the order shift, letters, backspace of weight 1.5. The weights
        // sum to 1.1 + 7 + 1.5 = 9.6 for EN and 1.1 + 9 + 1.5 = 11.6 for RU.
        List<KeyDef> bottomLetterRow = CollectionsKt.plus(CollectionsKt.plus(shift, bottomLetterKeys), backspaceKey(1.5f));
        rows.add(bottomLetterRow);

        // Every language gets the same six-key row, whose weights sum to 9.1. Several keys pair a
        // visible character with a hint of another kind, such as the "," key of kind EMOJI with
        // hint "🙂".
        List<KeyDef> bottom = CollectionsKt.listOf(new KeyDef[]{new KeyDef("numpad", "123", "123", "📋", KeyKind.CHAR, 1.2f), new KeyDef("lang", "🌐", "🌐", null, KeyKind.LANG, 1.0f, 8), new KeyDef("emoji", ",", ",", "🙂", KeyKind.EMOJI, 1.0f), new KeyDef("space", " ", " ", null, KeyKind.SPACE, 3.5f, 8), new KeyDef("settings", ".", ".", "⚙", KeyKind.SETTINGS, 1.0f), new KeyDef("enter", "⏎", "⏎", null, KeyKind.ENTER, 1.4f, 8)});
        rows.add(bottom);
        return rows;
    }

    /**
     * Every layout uses this key, so all backspace keys share the id "backspace" and differ only
     * in weight.
     */
    public static KeyDef backspaceKey(float weight) {
        return new KeyDef("backspace", "⌫", "⌫", null, KeyKind.BACKSPACE, weight, 8);
    }

    public static KeyDef charKey(String l, Map<String, String> symbols) {
        // The id and text keep the lowercase letter, and the label is upper-cased with
        // Locale.ROOT, so "й" shows as "Й" whatever the device locale. A letter missing from
        // symbols gets a null hint.
        return new KeyDef("ch_" + l, l, l.toUpperCase(Locale.ROOT), symbols.get(l), KeyKind.CHAR, 1.0f);
    }

    // Bit 2 of defaults drops the hint; the layouts argument is not used.
    public static KeyDef symbolKey(KeyboardLayouts layouts, String main, String sub, int defaults) {
        // Worked values: defaults 4 gives 4 & 2 = 0 and keeps sub, while defaults 6 gives 6 & 2 =
        // 2 and drops it; every call with a null sub passes 6. Ids are "sym_" plus main, so two
        // keys with the same main in one layout share an id, as the two "-" keys of
        // altSymbolsLayout do.
        String hint = (defaults & 2) != 0 ? null : sub;
        return new KeyDef("sym_".concat(main), main, main, hint, KeyKind.CHAR, 1.0f);
    }

    static {
        // This instance exists only to fill symbolKey's first parameter.
        KeyboardLayouts layouts = new KeyboardLayouts();
        // Each Pair maps a letter to its long-press hint. Keys must match the lowercase
        // strings used in the letter rows, or charKey finds no hint.
        enSymbolMap = MapsKt.mapOf(new Pair[]{new Pair("q", "1"), new Pair("w", "2"), new Pair("e", "3"), new Pair("r", "4"), new Pair("t", "5"), new Pair("y", "6"), new Pair("u", "7"), new Pair("i", "8"), new Pair("o", "9"), new Pair("p", "0"), new Pair("a", "@"), new Pair("s", "="), new Pair("d", "'"), new Pair("f", "%"), new Pair("g", "&"), new Pair("h", "*"), new Pair("j", "("), new Pair("k", ")"), new Pair("l", "-"), new Pair("z", ";"), new Pair("x", ":"), new Pair("c", "/"), new Pair("v", "?"), new Pair("b", "!"), new Pair("n", "\""), new Pair("m", "+")});
        ruSymbolMap = MapsKt.mapOf(new Pair[]{new Pair("й", "ё"), new Pair("ц", "1"), new Pair("у", "2"), new Pair("к", "3"), new Pair("е", "4"), new Pair("н", "5"), new Pair("г", "6"), new Pair("ш", "7"), new Pair("щ", "8"), new Pair("з", "9"), new Pair("х", "0"), new Pair("ф", "@"), new Pair("ы", "#"), new Pair("в", "₽"), new Pair("а", "%"), new Pair("п", "&"), new Pair("р", "*"), new Pair("о", "("), new Pair("л", ")"), new Pair("д", "-"), new Pair("ж", "\""), new Pair("э", "+"), new Pair("я", "="), new Pair("ч", "/"), new Pair("с", "№"), new Pair("м", "_"), new Pair("и", "!"), new Pair("т", "?"), new Pair("ь", "ъ"), new Pair("б", ":"), new Pair("ю", ";")});
        enNumberSymbols = CollectionsKt.listOf(new String[]{"<", ">", "≠", "$", "±", "^", "¿", "¡", "~", "`"});
        ruNumberSymbols = CollectionsKt.listOf(new String[]{"~", "<", ">", "≠", "$", "±", "^", "¿", "¡", "~", "`"});
        enAltSymbolMap = MapsKt.mapOf(new Pair[] { new Pair("q", "«"), new Pair("w", "»"), new Pair("e", "|"), new Pair("r", "₽"), new Pair("t", "\\"), new Pair("y", "["), new Pair("u", "]"), new Pair("i", "{"), new Pair("o", "}"), new Pair("p", "_") });
        ruAltSymbolMap = MapsKt.mapOf(new Pair[] { new Pair("й", "'"), new Pair("ц", "«"), new Pair("у", "»"), new Pair("к", "|"), new Pair("е", "$"), new Pair("н", "\\"), new Pair("г", "["), new Pair("ш", "]"), new Pair("щ", "{"), new Pair("з", "}"), new Pair("х", "-") });
        // These calls read the hint maps and number-symbol lists, so they must stay after the
        // assignments above. Moved earlier, charKey would call get on a null map and throw
        // NullPointerException.
        enLettersLayout = new Layout(Language.EN, buildKeyboardRows(Language.EN, false));
        ruLettersLayout = new Layout(Language.RU, buildKeyboardRows(Language.RU, false));
        // The number-row layouts are built with useAltButtons true, so they get the number row and
        // the alternate top-row hints; letters are not upper-cased by this flag.
        enLettersNumberRowLayout = new Layout(Language.EN, buildKeyboardRows(Language.EN, true));
        ruLettersNumberRowLayout = new Layout(Language.RU, buildKeyboardRows(Language.RU, true));
        // Each of the first three symbol rows holds ten keys. The third row replaces its first and
        // last places with a key of id sym2 labelled "=√<" and a backspace of weight 1.3.
        List r1 = CollectionsKt.listOf(new KeyDef[] { symbolKey(layouts, "\\", "|", 4), symbolKey(layouts, "<", "‹", 4), symbolKey(layouts, ">", "›", 4), symbolKey(layouts, "≪", "<", 4), symbolKey(layouts, "≫", ">", 4), symbolKey(layouts, "{", null, 6), symbolKey(layouts, "}", null, 6), symbolKey(layouts, "[", null, 6), symbolKey(layouts, "]", null, 6), symbolKey(layouts, "=", null, 6) });
        List r2 = CollectionsKt.listOf(new KeyDef[] { symbolKey(layouts, "&", "§", 4), symbolKey(layouts, "#", "№", 4), symbolKey(layouts, "₽", "$", 4), symbolKey(layouts, "%", "‰", 4), symbolKey(layouts, "-", "–", 4), symbolKey(layouts, "—", "_", 4), symbolKey(layouts, "+", "±", 4), symbolKey(layouts, "(", "<", 4), symbolKey(layouts, ")", ">", 4), symbolKey(layouts, "/", "\\", 4) });
        List r3 = CollectionsKt.listOf(new KeyDef[] { new KeyDef("sym2", "=\u221a<", "=\u221a<", null, KeyKind.CHAR, 1.2f, 8), symbolKey(layouts, "@", "~", 4), symbolKey(layouts, "*", "…", 4), symbolKey(layouts, "\"", "”", 4), symbolKey(layouts, "'", "`", 4), symbolKey(layouts, ":", "{", 4), symbolKey(layouts, ";", "}", 4), symbolKey(layouts, "!", "¡", 4), symbolKey(layouts, "?", "¿", 4), backspaceKey(1.3f) });
        // This bottom row and altBottom below are separate but identical lists, so a change to one
        // must be copied to the other.
        List bottom = CollectionsKt.listOf(new KeyDef[] {
                new KeyDef("abc", "ABC", "ABC", null, KeyKind.CHAR, 1.2f, 8),
                new KeyDef("numpad", "123", "123", null, KeyKind.CHAR, 1.0f, 8),
                new KeyDef("comma", ",", ",", ";", KeyKind.CHAR, 1.0f),
                new KeyDef("space_sym", " ", " ", null, KeyKind.SPACE, 3.0f, 8),
                new KeyDef("dot", ".", ".", ",", KeyKind.CHAR, 1.0f),
                new KeyDef("enter", "⏎", "⏎", null, KeyKind.ENTER, 1.4f, 8)
        });
        // The symbol and numpad layouts are tagged Language.EN whatever language is active.
        symbolsLayout = new Layout(Language.EN, (List) CollectionsKt.listOf(new List[]{r1, r2, r3, bottom}));
        List altR1 = CollectionsKt.listOf(new KeyDef[] { symbolKey(layouts, "&", "§", 4), symbolKey(layouts, "#", "№", 4), symbolKey(layouts, "₽", "$", 4), symbolKey(layouts, "%", "‰", 4), symbolKey(layouts, "-", "–", 4), symbolKey(layouts, "“", "«", 4), symbolKey(layouts, "”", "»", 4), symbolKey(layouts, "(", "<", 4), symbolKey(layouts, ")", ">", 4), symbolKey(layouts, "/", "\\", 4) });
        List altR2 = CollectionsKt.listOf(new KeyDef[] { symbolKey(layouts, "×", null, 6), symbolKey(layouts, "÷", null, 6), symbolKey(layouts, "^", null, 6), symbolKey(layouts, "√", null, 6), symbolKey(layouts, "△", null, 6), symbolKey(layouts, "-", "–", 4), symbolKey(layouts, "+", "±", 4), symbolKey(layouts, "<", "≤", 4), symbolKey(layouts, ">", "≥", 4), symbolKey(layouts, "=", "≠", 4) });
        // This row starts with a key of id sym1 labelled "#1?" where r3 had sym2, and it ends with
        // the same 1.3 backspace.
        List altR3 = CollectionsKt.listOf(new KeyDef[] { new KeyDef("sym1", "#1?", "#1?", null, KeyKind.CHAR, 1.2f, 8), symbolKey(layouts, "α", "π", 4), symbolKey(layouts, "°", "ø", 4), symbolKey(layouts, "•", "©", 4), symbolKey(layouts, "|", null, 6), symbolKey(layouts, "{", null, 6), symbolKey(layouts, "}", null, 6), symbolKey(layouts, "[", null, 6), symbolKey(layouts, "]", null, 6), backspaceKey(1.3f) });
        List altBottom = CollectionsKt.listOf(new KeyDef[] {
                new KeyDef("abc", "ABC", "ABC", null, KeyKind.CHAR, 1.2f, 8),
                new KeyDef("numpad", "123", "123", null, KeyKind.CHAR, 1.0f, 8),
                new KeyDef("comma", ",", ",", ";", KeyKind.CHAR, 1.0f),
                new KeyDef("space_sym", " ", " ", null, KeyKind.SPACE, 3.0f, 8),
                new KeyDef("dot", ".", ".", ",", KeyKind.CHAR, 1.0f),
                new KeyDef("enter", "⏎", "⏎", null, KeyKind.ENTER, 1.4f, 8)
        });
        altSymbolsLayout = new Layout(Language.EN, (List) CollectionsKt.listOf(new List[]{altR1, altR2, altR3, altBottom}));
        // Numpad keys use bare ids such as "1" and "op_minus", without the "num_" prefix of the
        // letter layouts' number row. Each numpad row sums to weight 4.0, here 0.5 + 1 + 1 + 1 +
        // 0.5.
        List rowTop = CollectionsKt.listOf(new KeyDef[] { new KeyDef("op_minus", "−", "−", null, KeyKind.CHAR, 0.5f, 8), new KeyDef("1", "1", "1", "(", KeyKind.CHAR, 1.0f), new KeyDef("2", "2", "2", ")", KeyKind.CHAR, 1.0f), new KeyDef("3", "3", "3", "%", KeyKind.CHAR, 1.0f), new KeyDef("op_plus", "+", "+", null, KeyKind.CHAR, 0.5f, 8) });
        List rowMid = CollectionsKt.listOf(new KeyDef[] { new KeyDef("op_mul", "*", "*", null, KeyKind.CHAR, 0.5f, 8), new KeyDef("4", "4", "4", "<", KeyKind.CHAR, 1.0f), new KeyDef("5", "5", "5", ">", KeyKind.CHAR, 1.0f), new KeyDef("6", "6", "6", "‰", KeyKind.CHAR, 1.0f), new KeyDef("space", "␣", "␣", null, KeyKind.SPACE, 0.5f, 8) });
        // The backspace at weight 0.5 keeps this row at 4.0, like the "space" key in the row
        // above.
        List rowLow = CollectionsKt.listOf(new KeyDef[] { new KeyDef("op_div", "/", "/", null, KeyKind.CHAR, 0.5f, 8), new KeyDef("7", "7", "7", "≈", KeyKind.CHAR, 1.0f), new KeyDef("8", "8", "8", "∞", KeyKind.CHAR, 1.0f), new KeyDef("9", "9", "9", "×", KeyKind.CHAR, 1.0f), backspaceKey(0.5f) });
        // Seven keys still sum to 4.0: six at 0.5 plus "0" at 1.0.
        List bottomRow = CollectionsKt.listOf(new KeyDef[] {
                new KeyDef("abc", "ABC", "ABC", null, KeyKind.CHAR, 0.5f, 8),
                new KeyDef("sym_from_numpad", "#!?", "#!?", null, KeyKind.CHAR, 0.5f, 8),
                new KeyDef(",", ",", ",", null, KeyKind.CHAR, 0.5f, 8),
                new KeyDef("0", "0", "0", null, KeyKind.CHAR, 1.0f, 8),
                new KeyDef(".", ".", ".", null, KeyKind.CHAR, 0.5f, 8),
                new KeyDef("=", "=", "=", null, KeyKind.CHAR, 0.5f, 8),
                new KeyDef("enter", "⏎", "⏎", null, KeyKind.ENTER, 0.5f, 8)
        });
        numpadLayout = new Layout(Language.EN, (List) CollectionsKt.listOf(new List[]{rowTop, rowMid, rowLow, bottomRow}));
    }
}
