/*
 * Holds one clipboard entry: its text and its update time in milliseconds. Equality, hashing and
 * the string form are all based on both fields.
 */
package app.clipboard;

import kotlin.jvm.internal.Intrinsics;

public final class ClipboardHistoryItem {
    public final String text;
    public final long updatedAtMs;

    public ClipboardHistoryItem(String str, long j) {
        this.text = str;
        this.updatedAtMs = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClipboardHistoryItem)) {
            return false;
        }
        ClipboardHistoryItem clipboardHistoryItem = (ClipboardHistoryItem) obj;
        if (!Intrinsics.areEqual(this.text, clipboardHistoryItem.text)) {
            return false;
        }
        if (this.updatedAtMs != clipboardHistoryItem.updatedAtMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // text must not be null here, although equals accepts null text through areEqual.
        int i = this.text.hashCode();
        // The hash is 31 times the text hash plus the time hash, so items that are equal under
        // equals get the same hash.
        return Long.hashCode(this.updatedAtMs) + (i * 31);
    }

    @Override
    public final String toString() {
        return "ClipboardHistoryItem(text=" + this.text + ", updatedAtMs=" + this.updatedAtMs + ")";
    }
}
