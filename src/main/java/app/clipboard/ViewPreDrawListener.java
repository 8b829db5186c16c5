/*
 * Pre-draw hook with two behaviours, chosen by constructor. For a SwipeImeService it runs once to
 * apply a pending layout. For a HostDelegate it holds back frames until the hosted UI reports that
 * it is displayed.
 */
package app.clipboard;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garvalor.swipekeys.ime.SwipeImeService;

import host.HostDelegate;
import host.HostView;

public final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;

    public final FrameLayout view;

    public final Object owner;

    public ViewPreDrawListener(FrameLayout view, SwipeImeService owner) {
        this.mode = 0;
        this.view = view;
        this.owner = owner;
    }

    public ViewPreDrawListener(HostDelegate owner, HostView view) {
        this.mode = 1;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        switch (mode) {
            case 0: {
                SwipeImeService swipeImeService = (SwipeImeService) owner;
                // Removing a listener from an observer that is no longer alive throws
                // IllegalStateException, so the check comes first.
                if (view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                if (SwipeImeService.isLayoutPending(swipeImeService)) {
                    swipeImeService.applyPendingLayout();
                }
                // Returning true lets this frame draw.
                return true;
            }
            default: {
                // Holds back drawing until the hosted UI reports it is displayed.
                if (((HostDelegate) this.owner).uiDisplayed && ((HostDelegate) this.owner).preDrawListener != null) {
                    this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                    ((HostDelegate) this.owner).preDrawListener = null;
                }
                // Returning false cancels the current frame, so nothing is drawn while uiDisplayed
                // is false.
                return ((HostDelegate) this.owner).uiDisplayed;
            }
        }
    }
}
