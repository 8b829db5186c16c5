/*
 * Runs one step of a held-key behavior each time it is posted on a KeyboardView, reading and
 * updating that view's touch and repeat state. For backspace it fires the key and reposts itself.
 * For space it switches the view into cursor dragging, and for action 2 it clears the preview. The
 * backspace and space steps act only while the finger is still on the pressed key and the movement
 * since touch-down still classifies as a tap.
 */
package app.ime.ui;

import app.keyboard.KeyKind;

import android.content.Context;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable posted on a KeyboardView while a key is held; action selects its behavior.
 */
public final class KeyRepeater implements Runnable {
    // 0: backspace auto-repeat; 2: after release, hides the preview; otherwise: long press on
    // space starts cursor dragging
    public final int action;
    /**
     * View whose fields this runnable reads and writes, and on which backspace repeat reposts
     * itself.
     */
    public final KeyboardView keyboardView;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Returning here without reposting ends the repeat chain once the key is released,
                // changed or dragged into a swipe.
                if (this.keyboardView.pressedKey == null || this.keyboardView.pressedKey.kind != KeyKind.BACKSPACE || !Intrinsics.areEqual(this.keyboardView.hoveredKey == null ? null : this.keyboardView.hoveredKey.keyId, this.keyboardView.pressedKey.keyId) || this.keyboardView.classifySwipe(this.keyboardView.lastX - this.keyboardView.touchDownX, this.keyboardView.lastY - this.keyboardView.touchDownY) != SwipeGesture.TAP) {
                    return;
                }
                // Only the first step records the start time, so heldMillis keeps growing across
                // reposts.
                if (!this.keyboardView.repeatActive) {
                    this.keyboardView.repeatActive = true;
                    this.keyboardView.repeatStartTime = SystemClock.uptimeMillis();
                }
                this.keyboardView.longPressFired = true;
                long heldMillis = SystemClock.uptimeMillis() - this.keyboardView.repeatStartTime;
                // After two seconds held, each step sends SWIPE_LEFT instead of TAP; for example,
                // at 2500 ms it sends SWIPE_LEFT.
                this.keyboardView.keyListener.invoke(this.keyboardView.pressedKey, heldMillis >= 2000 ? SwipeGesture.SWIPE_LEFT : SwipeGesture.TAP);
                // The interval is 100 ms until four seconds held, then 50 ms.
                this.keyboardView.postDelayed(this, heldMillis < 4000 ? 100L : 50L);
                return;
            case 2:
                this.keyboardView.previewController.invoke(null);
                return;
            default:
                if (this.keyboardView.pressedKey == null || this.keyboardView.pressedKey.kind != KeyKind.SPACE || !Intrinsics.areEqual(this.keyboardView.hoveredKey == null ? null : this.keyboardView.hoveredKey.keyId, this.keyboardView.pressedKey.keyId) || this.keyboardView.classifySwipe(this.keyboardView.lastX - this.keyboardView.touchDownX, this.keyboardView.lastY - this.keyboardView.touchDownY) != SwipeGesture.TAP) {
                    return;
                }
                this.keyboardView.cursorDragging = true;
                this.keyboardView.spaceDragging = true;
                this.keyboardView.cursorSteps = 0;
                // Any exception from reading the preference or vibrating is swallowed, after the
                // drag flags are already set.
                try {
                    Context context = this.keyboardView.getContext();
                    if (context.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE).getBoolean("haptic", true)) {
                        this.keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    }
                } catch (Throwable unused) {
                }
        }
    }

    public KeyRepeater(KeyboardView keyboardView, int action) {
        this.action = action;
        this.keyboardView = keyboardView;
    }
}
