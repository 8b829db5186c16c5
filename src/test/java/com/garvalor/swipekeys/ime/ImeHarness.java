/*
 * Binds the service to a real EditText in the same order the system uses, then drives it only
 * through synthetic motion events and reads back the field's text and the service's suggestion
 * list. The constructor creates the activity and field, starts input over a wrapped connection,
 * creates the input view, lays out both views, focuses the field, and only then calls
 * onStartInputView. Each press uses rectOf to find a key's rect in key-view coordinates. touchKeys
 * then shifts that point into input-view coordinates. Every action ends by idling the paused main
 * looper, so posted and delayed work runs before the caller asserts.
 */
package com.garvalor.swipekeys.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ime.ui.KeyboardView;
import app.ime.ui.SuggestionItem;
import app.ime.ui.SwipeGesture;
import app.keyboard.KeyDef;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Binds SwipeImeService to an EditText under Robolectric as the system does (startInput, the input
 * view, onStartInputView), both views shown in one activity, and presses its keys as real touches.
 */
public final class ImeHarness {
    public final Activity activity;
    public final EditText field;
    public final SwipeImeService service;
    /**
     * The view from onCreateInputView; touches go to it rather than to keyboardView, so whatever
     * it lays over the keys is hit first.
     */
    public final View inputView;

    public ImeHarness(int inputType, int imeOptions) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        service = Robolectric.buildService(SwipeImeService.class).create().get();
        EditorInfo info = new EditorInfo();
        // Key events the keyboard sends (enter, cursor keys, forward delete) go to the field, as
        // the window would route them.
        InputConnection connection = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Dispatching into the field lets the field itself handle enter, arrows and
                // forward delete, so a single-line field turns enter into its editor action.
                return field.dispatchKeyEvent(event);
            }
        };
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, info);
        // Created after startInput, so the view is built with the connection and EditorInfo
        // already set.
        inputView = service.onCreateInputView();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        root.addView(inputView);
        activity.setContentView(root);
        field.requestFocus();
        // Comes after setContentView and requestFocus, so the views are attached and the field is
        // focused when the service starts the session.
        service.onStartInputView(info, false);
        idle(100);
    }

    public static void idle(long millis) {
        // Advances Robolectric's paused main looper by this many milliseconds and runs every task
        // due in that span; long-press and repeat timers fire only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the key, or swipes it 100 px the gesture's way; CURSOR_* drags the held key one step. */
    public void key(String id, SwipeGesture gesture) {
        KeyboardView view = service.keyboardView;
        RectF rect = rectOf(view, id);
        float x = rect.centerX();
        float y = rect.centerY();
        // For TAP and the CURSOR gestures both offsets stay 0, so the move and lift land on the
        // press point.
        float dx = gesture == SwipeGesture.SWIPE_LEFT ? -100 : gesture == SwipeGesture.SWIPE_RIGHT ? 100 : 0;
        float dy = gesture == SwipeGesture.SWIPE_UP ? -100 : gesture == SwipeGesture.SWIPE_DOWN ? 100 : 0;
        touchKeys(MotionEvent.ACTION_DOWN, x, y);
        if (gesture == SwipeGesture.CURSOR_LEFT || gesture == SwipeGesture.CURSOR_RIGHT) {
            // Waits just past the space long-press delay so cursor-drag mode is on before the
            // move; the 1.5-step drag then crosses one step, e.g. cursorStepPx 20 gives dx 30.
            idle(view.spaceLongPressDelay + 10);
            dx = (gesture == SwipeGesture.CURSOR_LEFT ? -1.5f : 1.5f) * view.cursorStepPx;
        }
        touchKeys(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touchKeys(MotionEvent.ACTION_UP, x + dx, y + dy);
        idle(100);
    }

    public void tap(String... ids) {
        for (String id : ids) {
            key(id, SwipeGesture.TAP);
        }
    }

    /** Holds the key down for the given time, then lifts it. */
    public void hold(String id, long millis) {
        KeyboardView view = service.keyboardView;
        RectF rect = rectOf(view, id);
        touchKeys(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // A hold longer than the key's long-press timeout lets any repeat timer run for the
        // remainder.
        idle(millis);
        touchKeys(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        idle(100);
    }

    public String text() {
        return field.getText().toString();
    }

    /** Taps the suggestion chip that shows text, through the bar's own view. */
    public void pick(String text) {
        LinearLayout row = service.suggestionBar.suggestionContainer;
        for (int i = 0; i < row.getChildCount(); i++) {
            // Takes the first child whose text matches; each child must be a TextView.
            if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                row.getChildAt(i).performClick();
                idle(100);
                return;
            }
        }
        throw new IllegalArgumentException("no chip " + text + " in " + chips());
    }

    public List<String> chips() {
        ArrayList<String> chips = new ArrayList<>();
        // Reads the service's current list, not the bar's views, so the result does not depend on
        // layout.
        for (SuggestionItem item : service.currentSuggestions) {
            chips.add(item.text);
        }
        return chips;
    }

    /** Touches the key view at (x, y) through the input view, as the window does, so an open panel gets what it covers. */
    void touchKeys(int action, float x, float y) {
        // Adds each view's left and top offsets from keyboardView up to, but not including,
        // inputView. For example, a key view at top 120 inside a child at top 0 turns y 50 into y
        // 170.
        for (View view = service.keyboardView; view != inputView; view = (View) view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        touch(inputView, action, x, y);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event whose down time equals its event time; it is recycled right after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static RectF rectOf(KeyboardView view, String id) {
        // The rects are empty before the first layout, so they are built on demand.
        if (view.keyRects.isEmpty()) {
            view.rebuildKeyRects();
        }
        try {
            for (Object keyRect : view.keyRects) {
                // Each entry's key and rect are read from its private fields by reflection, and
                // the first entry whose keyId equals id wins.
                Field key = keyRect.getClass().getDeclaredField("key");
                Field rect = keyRect.getClass().getDeclaredField("rect");
                key.setAccessible(true);
                rect.setAccessible(true);
                if (((KeyDef) key.get(keyRect)).keyId.equals(id)) {
                    return (RectF) rect.get(keyRect);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no key " + id + " on the current layout " + view.getWidth() + "x" + view.getHeight() + " " + view.keyRects.size());
    }
}
