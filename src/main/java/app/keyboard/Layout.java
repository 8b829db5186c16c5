/*
 * Pairs a Language with a grid of keys, each inner list being one row of KeyDef values. The
 * constructor stores both references as given, without checks or copies. Equality and hashing
 * combine the language with the whole row structure.
 */
package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Layout {
    public final Language language;
    public final List<? extends List<KeyDef>> rows;

    /**
     * Because rows is kept by reference, later changes to the passed lists also change this
     * layout's equals and hashCode results.
     */
    public Layout(Language lang, List<? extends List<KeyDef>> rows) {
        super();
        this.language = lang;
        this.rows = rows;
    }

    @Override
    public final String toString() {
        return "Layout(lang=" + this.language + ", rows=" + this.rows + ")";
    }

    @Override
    public final int hashCode() {
        int hash = this.language.hashCode();
        hash = hash * 31 + this.rows.hashCode();
        return hash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Layout)) return false;
        Layout outro = (Layout) other;
        if (this.language != outro.language) return false;
        // List equality checks rows in order and keys in order within each row, using
        // KeyDef.equals on each key.
        if (!Intrinsics.areEqual(this.rows, outro.rows)) return false;
        return true;
    }
}
