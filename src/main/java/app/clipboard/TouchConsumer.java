/*
 * Claims every touch event by returning true, so the view it is set on does not handle the touch
 * itself.
 */
package app.clipboard;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
