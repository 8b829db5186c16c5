/*
 * Immutable value describing a key preview, compared by value: its horizontal and vertical anchor
 * and the text it shows.
 */
package app.ime.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewState {
    public final float anchorCenterX;
    public final float anchorTop;
    public final String text;

    public PreviewState(float anchorCenterX, float anchorTop, String text) {
        this.anchorCenterX = anchorCenterX;
        this.anchorTop = anchorTop;
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreviewState)) {
            return false;
        }
        PreviewState previewState = (PreviewState) obj;
        // Float.compare makes NaN equal to NaN and 0.0f differ from -0.0f, which matches
        // Float.hashCode below.
        return Float.compare(this.anchorCenterX, previewState.anchorCenterX) == 0 && Float.compare(this.anchorTop, previewState.anchorTop) == 0 && Intrinsics.areEqual(this.text, previewState.text);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31 in the same order that equals checks them; text
        // must not be null here.
        return (((Float.hashCode(this.anchorCenterX) * 31) + Float.hashCode(this.anchorTop)) * 31) + this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "PreviewState(anchorCenterX=" + this.anchorCenterX + ", anchorTop=" + this.anchorTop + ", text=" + this.text + ")";
    }
}
