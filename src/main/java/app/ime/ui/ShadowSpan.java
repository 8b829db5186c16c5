/*
 * Character span that gives the text it covers a glow-like shadow: a shadow layer with the given
 * radius and color and no offset, set on the TextPaint each time the text is drawn.
 */
package app.ime.ui;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class ShadowSpan extends CharacterStyle implements UpdateAppearance {
    public final int color;
    public final float radius;

    public ShadowSpan(float radius, int color) {
        this.color = color;
        this.radius = radius;
    }

    @Override // android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setShadowLayer(this.radius, 0f, 0f, this.color);
    }
}
