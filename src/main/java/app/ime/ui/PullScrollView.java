package app.ime.ui;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garvalor.swipekeys.ime.SwipeImeService;

import kotlin.jvm.functions.Function0;

/**
 * A [ScrollView] with a pull-past-top hook: when the user drags down from the
 * top of the content by at least {@link #pullThreshold}, the registered
 * callback fires once for that gesture.
 */
public class PullScrollView extends ScrollView {

    public PullScrollView(SwipeImeService context) {
        super(context, null);
        pullThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50f,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * 50 dp converted to pixels once, when the view is constructed.
     */
    public final float pullThreshold;
    public float pullStartY;
    public boolean atTopDragging;
    public boolean pullTriggered;

    public Function0 onPullPastTop;

    public final Function0 getOnPullPastTop() {
        return onPullPastTop;
    }

    /**
     * Callback fired once per gesture when the user pulls down past the top by
     * [#pullThreshold]; pass null to disable it.
     */
    public final void setOnPullPastTop(Function0 handler) {
        onPullPastTop = handler;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = event.getY();
                // A press only counts as a pull when the content is already at the top.
                atTopDragging = !canScrollVertically(-1);
                pullTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canScrollVertically(-1) && !atTopDragging) {
                    // The content scrolled to the top mid-gesture — start measuring from here.
                    pullStartY = event.getY();
                    atTopDragging = true;
                }
                if (atTopDragging && !pullTriggered) {
                    float delta = event.getY() - pullStartY;
                    // Only downward movement counts. Dragging up gives a negative delta and never
                    // triggers.
                    if (delta >= pullThreshold) {
                        pullTriggered = true;
                        Function0 handler = onPullPastTop;
                        if (handler != null) {
                            // pullTriggered stays true until UP or CANCEL, so the callback fires
                            // at most once per gesture.
                            handler.invoke();
                        }
                        // The gesture is consumed; skip super.onTouchEvent.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears both flags so the next gesture starts fresh.
                atTopDragging = false;
                pullTriggered = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
