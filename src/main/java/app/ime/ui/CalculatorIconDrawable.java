/*
 * Draws a simple calculator glyph: a rounded outline, a display line near its top and a 2x2 grid
 * of dots. Each part is scaled to the largest square that fits the bounds, centered in them. One
 * Paint holds the color, which is set once in the constructor; setAlpha and setColorFilter change
 * that Paint and request a redraw. The intrinsic width and height are both size.
 */
package app.ime.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CalculatorIconDrawable extends Drawable {
    public final int color;
    public final Paint paint;
    public final int size;

    public CalculatorIconDrawable(int color, int size) {
        this.color = color;
        this.size = size;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Set once, so an alpha from setAlpha is kept when drawing.
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        // min is the side of the centered square; empty or negative bounds draw nothing.
        float min = Math.min(getBounds().width(), getBounds().height());
        if (min <= 0.0f) {
            return;
        }
        // The offsets center the square on the longer axis, e.g. bounds 100x60 give min 60, a
        // horizontal offset of 20 and a vertical offset of 0.
        float xOffset = (getBounds().width() - min) / 2.0f;
        float left = getBounds().left + xOffset;
        float top = getBounds().top + ((getBounds().height() - min) / 2.0f);
        // The body spans 12% to 88% of min horizontally and 6% to 94% vertically; with min 100 it
        // runs from (12,6) to (88,94) inside the square, and sideInset also serves as the corner
        // radius.
        float sideInset = 0.12f * min;
        float rightEdge = 0.88f * min;
        float topInset = 0.06f * min;
        float bottomEdge = 0.94f * min;
        RectF rectF = new RectF(left + sideInset, top + topInset, left + rightEdge, top + bottomEdge);
        // Style and stroke width change on the shared paint during each draw, so the order
        // matters: the outline and line are stroked first, then the style switches to FILL for the
        // dots.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(0.08f * min);
        canvas.drawRoundRect(rectF, sideInset, sideInset, this.paint);
        this.paint.setStrokeWidth(0.07f * min);
        // display line near the top of the body
        float lineInset = 0.14f * min;
        float lineOffset = min * 0.22f;
        canvas.drawLine(rectF.left + lineInset, rectF.top + lineOffset, rectF.right - lineInset, rectF.top + lineOffset, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        // 2x2 grid of key dots
        float dotRadius = min * 0.045f;
        // The dot columns reuse lineOffset (22% of min) inward from the body edges, and the rows
        // sit 46% and 68% of min below the body top; with min 100 the dots are at x 34 and 66, y
        // 52 and 74.
        float leftDotX = rectF.left + lineOffset;
        float rightDotX = rectF.right - lineOffset;
        float upperDotY = (min * 0.46f) + rectF.top;
        float lowerDotY = rectF.top + (0.68f * min);
        canvas.drawCircle(leftDotX, upperDotY, dotRadius, this.paint);
        canvas.drawCircle(rightDotX, upperDotY, dotRadius, this.paint);
        canvas.drawCircle(leftDotX, lowerDotY, dotRadius, this.paint);
        canvas.drawCircle(rightDotX, lowerDotY, dotRadius, this.paint);
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // The icon covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        // invalidateSelf asks the host to redraw with the new alpha; setColorFilter does the same.
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
