package app.ime.ui;

import app.keyboard.KeyKind;

import android.content.Context;
import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable posted on a KeyboardView2 while a key is held; action selects its behavior.
 */
public final class KeyRepeater implements Runnable {
    // 0: backspace auto-repeat; 2: after release, hides the preview; otherwise: long press on
    // space starts cursor dragging
    public final int action;
    public final KeyboardView2 keyButton;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Stops, without rescheduling, once the finger has left backspace, moved past a
                // tap, or the press has ended.
                if (this.keyButton.pressedKey == null || this.keyButton.pressedKey.kind != KeyKind.BACKSPACE || !Intrinsics.areEqual(this.keyButton.hoveredKey == null ? null : this.keyButton.hoveredKey.keyId, this.keyButton.pressedKey.keyId) || this.keyButton.classifySwipe(this.keyButton.lastX - this.keyButton.touchDownX, this.keyButton.lastY - this.keyButton.touchDownY) != SwipeGesture.TAP) {
                    return;
                }
                if (!this.keyButton.repeatActive) {
                    this.keyButton.repeatActive = true;
                    this.keyButton.repeatStartTime = SystemClock.uptimeMillis();
                }
                // Marks the press as consumed so that lifting the finger does not send an extra
                // tap.
                this.keyButton.longPressFired = true;
                long uptimeMillis = SystemClock.uptimeMillis() - this.keyButton.repeatStartTime;
                // After 2000 ms of holding, each repeat sends SWIPE_LEFT instead of TAP.
                this.keyButton.keyListener.invoke(this.keyButton.pressedKey, uptimeMillis >= 2000 ? SwipeGesture.SWIPE_LEFT : SwipeGesture.TAP);
                // Repeats every 100 ms, and every 50 ms once 4000 ms have passed.
                this.keyButton.postDelayed(this, uptimeMillis < 4000 ? 100L : 50L);
                return;
            case 2:
                this.keyButton.previewController.invoke(null);
                return;
            default:
                // Cursor dragging starts only if space is still pressed, still under the finger,
                // and the movement is still a tap.
                if (this.keyButton.pressedKey == null || this.keyButton.pressedKey.kind != KeyKind.SPACE || !Intrinsics.areEqual(this.keyButton.hoveredKey == null ? null : this.keyButton.hoveredKey.keyId, this.keyButton.pressedKey.keyId) || this.keyButton.classifySwipe(this.keyButton.lastX - this.keyButton.touchDownX, this.keyButton.lastY - this.keyButton.touchDownY) != SwipeGesture.TAP) {
                    return;
                }
                this.keyButton.cursorDragging = true;
                this.keyButton.spaceDragging = true;
                this.keyButton.cursorSteps = 0;
                try {
                    Context context = this.keyButton.getContext();
                    if (context.getSharedPreferences("swipekeys_prefs", 0).getBoolean("haptic", true)) {
                        this.keyButton.performHapticFeedback(3);
                    }
                } catch (Throwable unused) {
                }
        }
    }

    public KeyRepeater(KeyboardView2 keyButton, int action) {
        this.action = action;
        this.keyButton = keyButton;
    }
}
