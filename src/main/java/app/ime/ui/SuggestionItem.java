/*
 * An immutable value for one suggestion: the display text, a correction flag, an action, a
 * payload, an optional leading icon and an int replaceBeforeCursor. The constructor takes a
 * bitmask that replaces chosen arguments with defaults, and the icon is set only through that
 * mask. equals, hashCode and toString all use all six fields.
 */
package app.ime.ui;

import java.util.Objects;

import app.util.HashCodes;

public final class SuggestionItem {
    public final SuggestionAction action;
    public final boolean isCorrection;
    public final SuggestionIcon leadingIcon;
    public final String payload;
    public final int replaceBeforeCursor;
    public final String text;

    // Each set bit of defaultsMask replaces the matching argument with its default value;
    // without bit 0x10 the item gets the calculator icon.
    public SuggestionItem(String text, boolean isCorrection, SuggestionAction action, String payload, int replaceBeforeCursor, int defaultsMask) {
        // Example: mask 0x3E (bits 2, 4, 8, 0x10 and 0x20) gives isCorrection false, action
        // ACCEPT, payload equal to text, no icon and replaceBeforeCursor 0; mask 0 keeps every
        // argument and adds the CALCULATOR icon.
        if ((defaultsMask & 2) != 0) {
            isCorrection = false;
        }
        if ((defaultsMask & 4) != 0) {
            action = SuggestionAction.ACCEPT;
        }
        if ((defaultsMask & 8) != 0) {
            payload = text;
        }
        // The icon has no parameter of its own, so this mask bit is its only source.
        SuggestionIcon icon = (defaultsMask & 0x10) != 0 ? null : SuggestionIcon.CALCULATOR;
        int replaceCount = (defaultsMask & 0x20) != 0 ? 0 : replaceBeforeCursor;
        this.text = text;
        this.isCorrection = isCorrection;
        this.action = action;
        this.payload = payload;
        this.leadingIcon = icon;
        this.replaceBeforeCursor = replaceCount;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SuggestionItem)) {
            return false;
        }
        SuggestionItem suggestionItem = (SuggestionItem) obj;
        // The strings are compared with Objects.equals, so a null payload still matches a null
        // payload; the enums are compared by identity.
        if (!Objects.equals(this.text, suggestionItem.text) || this.isCorrection != suggestionItem.isCorrection || this.action != suggestionItem.action || !Objects.equals(this.payload, suggestionItem.payload) || this.leadingIcon != suggestionItem.leadingIcon || this.replaceBeforeCursor != suggestionItem.replaceBeforeCursor) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields together with multiplier 31, starting from text. text and action are
        // dereferenced directly, while payload goes through HashCodes.combine and a null icon
        // counts as 0.
        return Integer.hashCode(this.replaceBeforeCursor) + (((this.leadingIcon == null ? 0 : this.leadingIcon.hashCode()) + HashCodes.combine(this.payload, (this.action.hashCode() + ((Boolean.hashCode(this.isCorrection) + (this.text.hashCode() * 31)) * 31)) * 31, 31)) * 31);
    }

    public String toString() {
        return "SuggestionItem(text=" + this.text + ", isCorrection=" + this.isCorrection + ", action=" + this.action + ", payload=" + this.payload + ", leadingIcon=" + this.leadingIcon + ", replaceBeforeCursor=" + this.replaceBeforeCursor + ')';
    }
}
