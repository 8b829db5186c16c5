package app.ime.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.clipboard.ActionHandler;
import app.clipboard.ServiceFactory;
import app.ime.key.KeyDispatcher;
import app.keyboard.KeyDef;
import app.keyboard.KeyKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keyboard view.
 *
 * Draws the key rows supplied by the layout provider, with a label and a
 * corner hint per key, hit-tests touches with a nearest-key fallback, and
 * tracks pressed/hovered state for visual feedback. Touch handling
 * classifies taps and swipes, arms the backspace and space-bar hold tasks,
 * and turns horizontal movement into cursor steps while cursor dragging is
 * active.
 *
 * Layout geometry is read from the layout provider on every measure / draw,
 * so layout changes are picked up without extra wiring.
 */
public final class KeyboardView extends View {

    /**
     * Called on every measure, draw, rect rebuild and empty-rect touch, so the rows it returns may
     * change between them.
     */
    public final ServiceFactory layoutProvider;
    /**
     * Receives the key and the gesture for taps, swipes and each single cursor step.
     */
    public final KeyDispatcher keyListener;
    /** Receives the symbol preview to show, or null to hide it. */
    public final ActionHandler previewController;

    /** Current colors, overridden by {@link #applyTheme(boolean)}. */
    public int backgroundColor;
    /**
     * A value of 0 means plain keys get no fill; onDraw checks for it.
     */
    public int keyColor;
    public int borderColor;
    public int labelColor;
    public int hintColor;
    public int pressedColor;

    /**
     * These paints are built in the constructor. applyTheme writes their colors, so it needs them
     * to exist.
     */
    public final Paint paintBackground;
    public final Paint paintKey;
    public final Paint paintPressed;
    public final Paint paintBorder;
    public final Paint paintLabel;
    public final Paint paintHint;

    /**
     * Raw pixels, like the insets, gaps and text offsets below; none of them scale with screen
     * density.
     */
    private static final float RADIUS = 18f;
    public final float horizontalInset = 6f;
    public final float verticalInset = 3f;
    /**
     * rowGap lies only between rows. edgePadding lies above the first row and below the last.
     */
    public final float rowGap = 19f;
    public final float edgePadding = 19f;
    public final float hintInset = 10f;
    public final float hintBaseline = 30f;

    /** Shift-state visuals */
    public final Paint paintShift = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paintLocked = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean shiftOnceActive = false;
    /** Id of the key drawn with the locked highlight, or null. */
    public String lockedKey = null;

    /** Key bounds from the last layout pass, used for hit-testing. */
    public final ArrayList<KeyRect> keyRects = new ArrayList<>();

    /**
     * Lowest index safeGet accepts.
     */
    private static final int INITIAL_INDEX = 0;

    // ── Touch state ─────────────────────────────────────────────────────────

    public KeyDef pressedKey;
    /**
     * Only selects the pressed fill. Release clears it before the redraw, while pressedKey is
     * cleared after dispatch.
     */
    public KeyDef hoveredKey;

    /**
     * Swipe deltas are always measured from the down point, not from the previous move.
     */
    public float touchDownX, touchDownY;
    public float lastX, lastY;

    /**
     * A movement of at least 60 px counts as a swipe; 45 px (three quarters of that) is enough for
     * the lenient backspace rule.
     */
    public static final float SWIPE_DISTANCE = 60f;    // px threshold for standard swipe
    /**
     * Below 32 px on both axes the touch is always a tap, even for backspace, because this check
     * runs before the lenient rule.
     */
    public static final float TAP_SLOP       = 32f;   // px tolerance for "tap" classification

    /**
     * Read once from the system setting when the view is built.
     */
    public final long longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /** Hold time before the space-bar task runs. */
    public final long spaceLongPressDelay = 300L;
    public final long repeatInterval = 50L;
    /**
     * One cursor step for every 9 dp of horizontal drag, converted to pixels once using the
     * display density at construction time.
     */
    public final float cursorStepPx =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 9f,
            getResources().getDisplayMetrics()
        );
    /**
     * Reset on every down, swipe and release.
     */
    public long repeatStartTime;
    public boolean repeatActive;

    /**
     * Steps already sent in this drag; a move sends only the difference from this value.
     */
    public int cursorSteps;
    /**
     * spaceDragging suppresses the tap on release, and cursorDragging turns moves into cursor
     * steps. Both are cleared on down, on swipe and on release.
     */
    public boolean spaceDragging;
    public boolean cursorDragging;

    // ── Runnable: backspace repeater ────────────────────────────────────────

    public final KeyRepeater backspaceRepeater = new KeyRepeater(this, 0);

    // ── Runnable: space bar hold ─────────────────────────────────────────────

    public final KeyRepeater spaceHoldTask = new KeyRepeater(this, 1);

    // ── theme colors (applied via applyTheme) ────────────────────────────────

    private static final int DARK_BG       = 0xFF181818;
    private static final int DARK_KEY      = 0xFF0A0A0A;
    private static final int DARK_BORDER   = 0xFF4A4A4A;
    private static final int DARK_LABEL    = 0xFFF2F2F2;
    private static final int DARK_HINT     = 0xFFB8B8BC;
    private static final int DARK_PRESSED  = 0xFF2A2A2E;
    private static final int LIGHT_BG      = 0xFFD1D1D1;
    private static final int LIGHT_KEY     = 0xFFF7F7F8;
    private static final int LIGHT_BORDER  = 0xFFB9B9BE;
    private static final int LIGHT_LABEL   = 0xFF141416;
    private static final int LIGHT_HINT    = 0xFF5A5A60;
    private static final int LIGHT_PRESSED = 0xFFE2E2E6;

    /**
     * Switch color palette and invalidate the view. Call once at startup
     * and again whenever the theme preference changes.
     */
    public final void applyTheme(final boolean isDark) {
        if (isDark) {
            backgroundColor = DARK_BG;
            keyColor        = DARK_KEY;
            borderColor      = DARK_BORDER;
            labelColor      = DARK_LABEL;
            hintColor       = DARK_HINT;
            pressedColor    = DARK_PRESSED;
        } else {
            backgroundColor = LIGHT_BG;
            keyColor        = LIGHT_KEY;
            borderColor     = LIGHT_BORDER;
            labelColor      = LIGHT_LABEL;
            hintColor       = LIGHT_HINT;
            pressedColor    = LIGHT_PRESSED;
        }
        // The paints must be updated too, because onDraw draws with them. The int fields are used
        // only in the keyColor check.
        paintBackground.setColor(backgroundColor);
        paintKey.setColor(keyColor);
        paintBorder.setColor(borderColor);
        paintLabel.setColor(labelColor);
        paintHint.setColor(hintColor);
        paintPressed.setColor(pressedColor);
        // Key rects are kept, because colors do not change the geometry.
        invalidate();
    }

    // ── Construction ────────────────────────────────────────────────────────


    public
    KeyboardView(final SwipeImeService service, final ServiceFactory layoutProvider, final KeyDispatcher keyListener, final ActionHandler previewController) {
        super(service);
        this.layoutProvider = layoutProvider;
        this.keyListener = keyListener;
        this.previewController = previewController;
        // keyColor is not set here, so it stays 0 until applyTheme runs. Until then onDraw picks
        // no fill for plain keys and draws only their borders.
        backgroundColor = 0xFF0F0F10;
        borderColor = 0xFF3A3A3D;
        labelColor = 0xFFF2F2F2;
        hintColor = 0xFFB8B8BC;
        pressedColor = 0xFF2A2A2E;
        paintBackground = new Paint();
        paintBackground.setColor(backgroundColor);
        paintKey = new Paint(Paint.ANTI_ALIAS_FLAG);
        // keyColor is still 0 here, so paintKey starts fully transparent.
        paintKey.setColor(keyColor);
        paintPressed = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPressed.setColor(pressedColor);
        paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBorder.setColor(borderColor);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(2f);
        paintLabel = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLabel.setColor(labelColor);
        // A 61 px label and a 28 px hint, not scaled by density.
        paintLabel.setTextSize(61f);
        paintLabel.setTextAlign(Paint.Align.LEFT);
        paintHint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintHint.setColor(hintColor);
        paintHint.setTextSize(28f);
        paintHint.setTextAlign(Paint.Align.RIGHT);
        // Alpha 0x55 makes the one-shot shift fill semi-transparent.
        paintShift.setColor(0x553A3A3D);
        paintLocked.setColor(0xFF4DA3FF);
        final Paint paintDebugRect = new Paint();
        paintDebugRect.setStyle(Paint.Style.STROKE);
        paintDebugRect.setColor(0xFFFF0000); // red
        paintDebugRect.setStrokeWidth(2f);
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /**
     * Get the hint string for a key, applying shift/lock state if appropriate.
     */
    public final String downLabelFor(final KeyDef key) {
        final String base = key.downLabel;
        // Callers fall back to another label when this is null; onDraw then draws no hint.
        if (base == null) return null;

        // Shift counts as active when it is one-shot, or when the key with id "shift" holds the
        // locked highlight.
        final boolean upper = shiftOnceActive
            || Intrinsics.areEqual(lockedKey, "shift");
        // Only CHAR keys whose upper and lower labels differ are uppercased. The result is the
        // down label in upper case, using ROOT locale rules.
        return (key.kind == KeyKind.CHAR
            && !Intrinsics.areEqual(key.upperLabel, key.lowerLabel) && upper)
            ? base.toUpperCase(Locale.ROOT)
            : base;
    }

    /**
     * Rebuild [keyRects] from the current layout and dimensions. Call this
     * whenever rows change (e.g. switching between layout variants).
     */
    public final void rebuildKeyRects() {
        keyRects.clear();
        // An unchecked cast, so a provider that returns another type fails here with
        // ClassCastException.
        final List<List<KeyDef>> rows = (List<List<KeyDef>>) layoutProvider.invoke();
        // With no rows or a zero-sized view, keyRects stays empty. That is why onTouchEvent tries
        // to rebuild it again on each touch.
        if (rows.isEmpty() || getWidth() <= 0 || getHeight() <= 0) return;

        // When the suggestion strip is reserved, the top padding shrinks to 6 px plus the view's
        // own padding.
        final float topPadding = getPaddingTop() + (suggestionStripReserved ? 6f : edgePadding);
        final float bottomPadding = getPaddingBottom() + edgePadding;
        float availH = getHeight() - topPadding - bottomPadding;
        // The floor of 1 px keeps row height from reaching zero when the padding exceeds the view
        // height, though it can still go negative once row gaps are subtracted.
        if (availH < 1) availH = 1;

        // Example: with availH 400 and 4 rows, rowH is (400 - 19*3) / 4 = 85.75.
        float rowH = (availH - rowGap * (rows.size() - 1)) / rows.size();

        int rowIndex = 0;
        for (List<KeyDef> row : rows) {
            double weightSum = 0;
            // Weights are summed as a double, then narrowed to float.
            for (KeyDef k : row) weightSum += k.weight;
            float totalWeight = (float) weightSum;
            // Clamping the total weight to at least 1 means rows with total weight below 1 do not
            // stretch to full width. For example, two keys of weight 0.25 fill only half the
            // width.
            if (totalWeight < 1f) totalWeight = 1f;

            // Example: with rowH 85.75 and rowGap 19, the third row starts at topPadding + 209.5.
            float top = topPadding + rowIndex * (rowH + rowGap);
            float cursor = 0f;
            for (KeyDef key : row) {
                // Keys are laid out edge to edge with no inset. The insets are applied only when
                // drawing, so touches in the gaps still land on a key.
                float w = (key.weight / totalWeight) * getWidth();
                RectF rect = new RectF(cursor, top, cursor + w, top + rowH);
                keyRects.add(new KeyRect(rect, key));
                cursor += w;
            }
            rowIndex++;
        }
    }

    // ── Gesture classification ──────────────────────────────────────────────

    /**
     * Classify a swipe based on dx/dy displacement from touch-down.
     * Backspace accepts a more lenient, mostly horizontal swipe.
     */
    public final SwipeGesture classifySwipe(final float dx, final float dy) {
        final float absX = Math.abs(dx);
        final float absY = Math.abs(dy);
        final boolean isBackspace = pressedKey != null && pressedKey.kind == KeyKind.BACKSPACE;

        // This lenient rule applies only to backspace: 45 px horizontally, and horizontal movement
        // at least 0.7 of the vertical. So a slightly diagonal drag still counts as a left or
        // right swipe.
        boolean lenientHorizontal = isBackspace && absX >= SWIPE_DISTANCE * 0.75f && absX >= absY * 0.7f;

        // Tap: tiny deltas in both axes.
        if (absX < TAP_SLOP && absY < TAP_SLOP) return SwipeGesture.TAP;

        if (lenientHorizontal) {
            // dx cannot be exactly 0 here, since absX is at least 45.
            return (dx > 0) ? SwipeGesture.SWIPE_RIGHT : SwipeGesture.SWIPE_LEFT;
        }

        // Standard classification
        if (absX > absY && absX >= SWIPE_DISTANCE) {
            return (dx > 0) ? SwipeGesture.SWIPE_RIGHT : SwipeGesture.SWIPE_LEFT;
        }
        // Example: dx 50 and dy 40 off backspace fall through both checks and give a tap.
        if (absY >= SWIPE_DISTANCE) {
            // Screen Y grows downward, so a negative dy is an upward swipe.
            return (dy < 0) ? SwipeGesture.SWIPE_UP : SwipeGesture.SWIPE_DOWN;
        }
        // Movement between TAP_SLOP and SWIPE_DISTANCE on both axes still counts as a tap.
        return SwipeGesture.TAP;
    }

    // ── Preview labels + position ────────────────────────────────────────────

    /** Main label for a key, shifted when shift is active and the labels differ. */
    public final String shiftedLabelFor(final KeyDef key) {
        final boolean upper = shiftOnceActive || Intrinsics.areEqual(lockedKey, "shift");
        // Unlike downLabelFor, this ignores the key kind and returns the upper or lower label, not
        // the down label.
        return (!Intrinsics.areEqual(key.upperLabel, key.lowerLabel) && upper) ? key.upperLabel : key.lowerLabel;
    }
    public boolean symbolPreviewEnabled;
    /**
     * Show a preview bubble above [key] with the text [gesture] would produce.
     * Hides it when previews are off, there is no key, or the key is a
     * mode-switch or function key.
     */
    public final void showPreview(final KeyDef key, final SwipeGesture gesture) {
        if (symbolPreviewEnabled && key != null) {
            // Starts as the upper label. Only the SWIPE_UP branch keeps it, and only when it
            // differs from the lower label.
            String text = key.upperLabel;
            final String keyId = key.keyId;
            // Mode-switch keys have no preview.
            final List<String> modeKeys = Arrays.asList(
                "sym",
                "sym1",
                "sym2",
                "abc",
                "numpad",
                "sym_from_numpad"
            );

            final boolean previewable;
            if (modeKeys.contains(keyId)) {
                previewable = false;
            } else {
                final KeyKind[] noPreviewKinds = new KeyKind[]{
                    KeyKind.SPACE,
                    KeyKind.BACKSPACE,
                    KeyKind.SHIFT,
                    KeyKind.ENTER,
                    KeyKind.LANG,
                    KeyKind.CLIPBOARD
                };
                previewable = !Arrays.asList(noPreviewKinds).contains(key.kind);
            }

            if (previewable) {
                // SWIPE_UP previews the upper label unless it equals the lower one;
                // SWIPE_DOWN previews the hint label (except on emoji/settings).
                if (gesture != SwipeGesture.SWIPE_UP) {
                    if (gesture != SwipeGesture.SWIPE_DOWN) {
                        text = shiftedLabelFor(key);
                    } else if (!Intrinsics.areEqual(keyId, "emoji") && !Intrinsics.areEqual(keyId, "settings")) {
                        text = downLabelFor(key);
                        if (text == null) {
                            text = shiftedLabelFor(key);
                        }
                    } else {
                        text = shiftedLabelFor(key);
                    }
                } else if (Intrinsics.areEqual(text, key.lowerLabel)) {
                    text = shiftedLabelFor(key);
                }
                // A null label, upper, lower or down, ends here and hides the preview.
                if (text == null) {
                    previewController.invoke(null);
                    return;
                }
                // Anchor at the key's top-center.
                KeyRect hit = null;
                // The anchor is looked up by keyId, so when ids repeat the first matching rect
                // wins.
                for (KeyRect kr : keyRects) {
                    if (Intrinsics.areEqual(kr.key.keyId, keyId)) {
                        hit = kr;
                        break;
                    }
                }
                final RectF rect = hit != null ? hit.rect : null;
                // No rect yet, as before the first layout, also hides the preview.
                if (rect == null) {
                    previewController.invoke(null);
                    return;
                }
                // Anchored at the top-center of the touch rect, which has no insets, in view
                // pixels.
                previewController.invoke(
                    new PreviewState(
                        rect.centerX(),
                        rect.top,
                        text
                    )
                );
                return;
            }
        }
        previewController.invoke(null);
    }

    // ── Draw ─────────────────────────────────────────────────────────────────

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Background
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintBackground);

        // Always rebuild layout rects first
        rebuildKeyRects();
        // This recomputes the same geometry as rebuildKeyRects. The two must stay identical so
        // that keyIndex lines up with keyRects.
        final List<List<KeyDef>> rows = (List<List<KeyDef>>) layoutProvider.invoke();
        // Unlike rebuildKeyRects, a zero-sized view does not stop drawing here; only empty rows
        // do.
        if (rows.isEmpty()) return;

        final float topPadding = getPaddingTop() + (suggestionStripReserved ? 6f : edgePadding);
        final float bottomPadding = getPaddingBottom() + edgePadding;
        float availH = getHeight() - topPadding - bottomPadding;
        if (availH < 1) availH = 1;

        float rowH = (availH - rowGap * (rows.size() - 1)) / rows.size();

        int keyIndex = 0;
        int rowIndex = 0;
        for (List<KeyDef> row : rows) {
            double weightSum = 0;
            for (KeyDef k : row) weightSum += k.weight;
            float totalWeight = (float) weightSum;
            if (totalWeight < 1f) totalWeight = 1f;

            float top = topPadding + rowIndex * (rowH + rowGap);
            float cursor = 0f;

            for (KeyDef key : row) {
                float w = (key.weight / totalWeight) * getWidth();
                // The insets shrink the drawn key inside its touch rect. Neighbours are 12 px
                // apart, and stacked rows 6 px plus rowGap.
                RectF rect = new RectF(
                    cursor + horizontalInset,
                    top + verticalInset,
                    cursor + w - horizontalInset,
                    top + rowH - verticalInset
                );

                // Fill: pressed, locked, one-shot shift, then the plain key color.
                KeyRect kr = safeGet(keyRects, keyIndex);
                final RectF rr = kr != null ? kr.rect : null;
                // Keys are matched by keyId, so every key that shares an id gets the same
                // highlight.
                final Paint fill =
                    Intrinsics.areEqual(hoveredKey == null ? null : hoveredKey.keyId, key.keyId)
                    ? paintPressed
                    : Intrinsics.areEqual(lockedKey, key.keyId)
                        ? paintLocked
                        : ((shiftOnceActive && Intrinsics.areEqual(key.keyId, "shift"))
                            ? paintShift
                            : (keyColor != 0 ? paintKey : null));

                if (fill != null) {
                    canvas.drawRoundRect(rect, RADIUS, RADIUS, fill);
                }
                canvas.drawRoundRect(rect, RADIUS, RADIUS, paintBorder);

                // Label
                final KeyKind[] bigKinds = new KeyKind[]{KeyKind.SHIFT, KeyKind.BACKSPACE, KeyKind.ENTER};
                final boolean isBigKey = Arrays.asList(bigKinds).contains(key.kind);
                final List<String> smallInteriorKeys = Arrays.asList("sym", "sym1", "sym2", "abc", "numpad", "sym_from_numpad");

                // Text size and alignment are saved and restored for every key, so the size
                // changes for big and small keys do not carry over to the next key.
                final float baseTextSize = paintLabel.getTextSize();
                final Paint.Align baseAlign = paintLabel.getTextAlign();
                if (isBigKey) {
                    // Example: a base of 61 px gives about 70 px for big keys and about 46 px for
                    // space and mode keys.
                    paintLabel.setTextSize(baseTextSize * 1.15f);
                } else if (key.kind == KeyKind.SPACE || smallInteriorKeys.contains(key.keyId)) {
                    paintLabel.setTextSize(baseTextSize * 0.76f);
                }
                final String label;
                final boolean upper = shiftOnceActive
                    || Intrinsics.areEqual(lockedKey, "shift");
                // The same rule as downLabelFor, but it picks the upper label. Unlike
                // shiftedLabelFor, it needs a CHAR key.
                label = key.kind == KeyKind.CHAR
                    && !Intrinsics.areEqual(key.upperLabel, key.lowerLabel)
                    && upper
                    ? key.upperLabel
                    : key.lowerLabel;
                final float cx = rect.centerX();
                final Paint.FontMetrics fm = paintLabel.getFontMetrics();
                // Offsetting by half of ascent plus descent centers the glyphs vertically in the
                // rect.
                final float ly = rect.centerY() - (fm.ascent + fm.descent) / 2f;
                paintLabel.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, cx, ly, paintLabel);
                paintLabel.setTextSize(baseTextSize);
                paintLabel.setTextAlign(baseAlign);

                // Hint text (top-right corner)
                String hint = null;
                if (key.kind == KeyKind.BACKSPACE) {
                    // Backspace always shows this fixed hint and ignores its down label.
                    hint = "\u2326";
                } else {
                    hint = downLabelFor(key);
                }
                if (hint != null) {
                    // paintHint is right-aligned, so the hint ends hintInset px inside the right
                    // edge of the drawn rect.
                    canvas.drawText(hint, rect.right - hintInset, rect.top + hintBaseline, paintHint);
                }

                cursor += w;
                keyIndex++;
            }
            rowIndex++;
        }
    }

    // ── Measure ─────────────────────────────────────────────────────────────

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Use the current number of rows so the view shrinks with smaller layouts.
        final int rows = ((List<?>) layoutProvider.invoke()).size();
        // A layout with no rows is still measured as one row high.
        final int effectiveRows = rows <= 0 ? 1 : rows;
        // 55dp per row.
        final int desiredHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            55 * effectiveRows,
            getResources().getDisplayMetrics()
        );
        // Width is the spec size in every mode, so an UNSPECIFIED width spec measures as 0.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is capped by the size in the spec unless the spec is UNSPECIFIED.
        final int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
            ? desiredHeight : Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
        // Example: 4 rows at density 2.75 want 605 px; an AT_MOST spec of 500 gives 500.
        setMeasuredDimension(width, height);
    }

    // ── Touch handling ──────────────────────────────────────────────────────

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Lazily build keyRects on first touch if drawing never occurred
        if (keyRects.isEmpty()) rebuildKeyRects();

        // keyRects may still be empty here. A down then hits nothing, and nearestKey returns null.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancels the release task posted by the previous touch, so it does not run during
                // this one.
                removeCallbacks(hidePreviewTask);
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastX = event.getX();
                lastY = event.getY();

                float tx = event.getX();
                float ty = event.getY();
                KeyRect hitRect = null;
                // RectF.contains excludes the right and bottom edges, so a touch on a shared
                // boundary goes to the right or lower key.
                for (KeyRect kr : keyRects) {
                    if (kr.rect.contains(tx, ty)) {
                        hitRect = kr;
                        break;
                    }
                }
                // When a touch misses every rect, the nearest key is used, so touches on edges and
                // gaps still press something.
                KeyDef down = (hitRect != null) ? hitRect.key : nearestKey(tx, ty);

                // hoveredKey is never moved during the touch, so the pressed fill stays on the
                // down key.
                pressedKey = down;
                hoveredKey = down;
                // Start backspace repeater after the long-press timeout.
                removeCallbacks(backspaceRepeater);
                repeatStartTime = 0L;
                repeatActive = false;
                // longPressFired is cleared here and is set only by code outside this view. A hold
                // that fired during this touch stops the tap from being dispatched on release.
                longPressFired = false;

                // Only a backspace down arms the repeater. The removeCallbacks above drops any
                // task left from the previous touch.
                if (down != null && down.kind == KeyKind.BACKSPACE) {
                    postDelayed(backspaceRepeater, longPressTimeout);
                }

                // Space-bar hold task, armed after spaceLongPressDelay.
                removeCallbacks(spaceHoldTask);
                cursorDragging = false;
                spaceDragging = false;
                cursorSteps = 0;

                if (pressedKey != null && pressedKey.kind == KeyKind.SPACE) {
                    postDelayed(spaceHoldTask, spaceLongPressDelay);
                }

                // The down key's tap preview shows at once, before any movement.
                showPreview(pressedKey, SwipeGesture.TAP);
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                removeCallbacks(hidePreviewTask);
                lastX = event.getX();
                lastY = event.getY();

                // Cursor drag — step-based. Each cursorStepPx of finger movement
                // emits one left/right cursor step.
                if (cursorDragging) {
                    // The int cast truncates toward zero. For example, with 9 dp equal to 27 px,
                    // dx = -30 gives -1 and dx = 26 gives 0.
                    int desired = (int) ((lastX - touchDownX) / cursorStepPx);
                    // An unchanged step count sends nothing and leaves the preview as it is.
                    if (desired == cursorSteps) return true;
                    // emit changed steps in the new direction
                    SwipeGesture dir = desired > cursorSteps
                        ? SwipeGesture.CURSOR_RIGHT
                        : SwipeGesture.CURSOR_LEFT;
                    int delta = Math.abs(desired - cursorSteps);
                    // Each step is sent as its own dispatch, so a quick jump of several steps
                    // still moves the cursor by the full count.
                    for (int i = 0; i < delta; i++) {
                        // A null pressedKey sends no steps, but cursorSteps still moves to
                        // desired.
                        if (pressedKey != null) {
                            keyListener.invoke(
                                pressedKey,
                                dir
                            );
                        }
                    }
                    cursorSteps = desired;
                    return true;
                }

                float dx = lastX - touchDownX;
                float dy = lastY - touchDownY;

                // Once the finger has moved far enough to be a swipe, cancel the
                // pending hold tasks so they don't fire alongside the swipe.
                SwipeGesture classified = classifySwipe(dx, dy);
                // Once a movement is classified as a swipe, the hold tasks stay cancelled even if
                // the finger comes back, because nothing re-arms them during the move.
                if (classified != SwipeGesture.TAP) {
                    removeCallbacks(backspaceRepeater);
                    repeatStartTime = 0;
                    repeatActive = false;
                    longPressFired = false;
                    removeCallbacks(spaceHoldTask);
                    cursorDragging = false;
                    spaceDragging = false;
                    cursorSteps = 0;
                }

                // The preview follows the current gesture, so it changes as the finger moves
                // across thresholds.
                showPreview(pressedKey, classifySwipe(event.getX() - touchDownX, event.getY() - touchDownY));
                return true;
            }

            case MotionEvent.ACTION_POINTER_UP:
                // Only the first finger's lift ends the touch, read from that finger's own
                // position; a later finger's lift is ignored.
                if (event.getActionIndex() != 0) return true;
            // Also reached by fall-through from ACTION_POINTER_UP for the first finger.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Read before the reset below clears the touch state.
                final KeyDef up = pressedKey;
                // ACTION_CANCEL ends the touch like UP but is never dispatched.
                SwipeGesture gesture = classifySwipe(
                    event.getX() - touchDownX,
                    event.getY() - touchDownY
                );

                // A fired hold, a space drag or a cancel means this touch is not dispatched.
                boolean suppressTap = longPressFired || spaceDragging || event.getActionMasked() == MotionEvent.ACTION_CANCEL;

                // Both hold tasks are removed before dispatch, so neither fires after the touch
                // ends.
                removeCallbacks(backspaceRepeater);
                repeatStartTime = 0;
                repeatActive = false;
                longPressFired = false;
                removeCallbacks(spaceHoldTask);
                cursorDragging = false;
                spaceDragging = false;
                cursorSteps = 0;
                hoveredKey = null;

                // Re-post the release task after a short delay.
                removeCallbacks(hidePreviewTask);
                // repeatInterval (50 ms) serves here as the delay for the release task.
                postDelayed(hidePreviewTask, repeatInterval);

                invalidate();

                // up is null only when no key was hit and keyRects was empty.
                if (up != null && !suppressTap) {

                    // Haptic feedback for key taps, if enabled
                    try {
                        Context ctx = getContext();
                        // Read on every tap, so a change to "haptic" applies at once. A missing
                        // value means on.
                        SharedPreferences prefs = ctx.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE);
                        if (prefs.getBoolean("haptic", true)) {
                            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                    } catch (Throwable ignored) {
                        // haptic feedback is best-effort
                    }
                    // Dispatched after the reset, so the listener sees no drag or hold in
                    // progress.
                    keyListener.invoke(up, gesture);
                }
                pressedKey = null;
                return true;
            }
        }
        // Only reached for other actions, such as pointer down events, which go to the default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Nearest-key fallback for edge taps that miss every rect. Finds the key
     * whose bounding rect is closest by squared-distance to the touch point.
     */
    private KeyDef nearestKey(final float x, final float y) {
        KeyDef best = null;
        // Empty keyRects returns null.
        float bestDist = Float.MAX_VALUE;
        for (KeyRect item : keyRects) {
            RectF rect = item.rect;
            KeyDef candidate = item.key;
            float cx, cy;

            // Find distance from touch point to rect edges
            cx = (x < rect.left) ? rect.left - x : (x > rect.right) ? x - rect.right : 0f;
            cy = (y < rect.top) ? rect.top - y : (y > rect.bottom) ? y - rect.bottom : 0f;

            float dist = cx * cx + cy * cy;
            // The comparison is strict, so on equal distances the earlier key in layout order
            // wins.
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    // ── Internal helpers ───────────────────────────────────────────────────

    /** Checked access into [keyRects] — returns null on index out of bounds. */
    private KeyRect safeGet(final List<KeyRect> list, final int index) {
        return (index >= INITIAL_INDEX && index < list.size()) ? list.get(index) : null;
    }

    /** Inner data carrier — rect + its bound key def. */
    private static final class KeyRect {
        final RectF rect;
        final KeyDef key;
        KeyRect(final RectF rect, final KeyDef key) {
            this.rect = rect;
            this.key = key;
        }
    }

    /**
     * Set the one-shot shift state and redraw.
     */
    public final void setShiftOnceActive(final boolean active) {
        shiftOnceActive = active;
        invalidate();
    }

    /**
     * Reserve a smaller top padding for the suggestion strip. When the value
     * changes, cached key bounds are dropped and the view is redrawn.
     */
    public final void setSuggestionStripReserved(final boolean reserved) {
        // The same value returns early, so the rects are not dropped without need.
        if (suggestionStripReserved == reserved) return;
        suggestionStripReserved = reserved;
        // The top padding changed, so every key rect must be recomputed.
        keyRects.clear();
        invalidate();
    }

    /**
     * Highlight the key with the given id as locked; null clears the
     * highlight. Always redraws.
     */
    public final void setLockedKey(final String lockId) {
        lockedKey = lockId;
        invalidate();
    }

    /** Enable or disable the symbol preview; disabling hides it. */
    public final void setSymbolPreviewEnabled(final boolean enabled) {
        symbolPreviewEnabled = enabled;
        // Enabling the preview does not show anything; the next touch triggers it.
        if (!enabled) previewController.invoke(null);
    }

    public boolean suggestionStripReserved = false;

    /**
     * Read on release; cleared on every down, on swipe and on release.
     */
    public boolean longPressFired;

    /** Task posted shortly after a touch ends; cancelled by the next touch. */
    public final KeyRepeater hidePreviewTask = new KeyRepeater(this, 2);

}
