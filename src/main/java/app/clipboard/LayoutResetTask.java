package app.clipboard;

import android.view.View;
import android.widget.FrameLayout;

// Resets a FrameLayout overlay: restores alpha and offset, clears its views and hides it.
public final class LayoutResetTask implements Runnable {
    public final int kind;
    public final FrameLayout layout;

    public LayoutResetTask(FrameLayout frameLayout, int i) {
        this.kind = i;
        this.layout = frameLayout;
    }

    @Override
    public final void run() {
        // Both kinds run the same steps. Alpha and offset are restored before hiding so the next
        // show starts from rest.
        switch (this.kind) {
            case 0 -> {
                this.layout.setAlpha(1.0f);
                this.layout.setTranslationY(0.0f);
                this.layout.removeAllViews();
                this.layout.setVisibility(View.GONE);
            }
            default -> {
                this.layout.setAlpha(1.0f);
                this.layout.setTranslationY(0.0f);
                this.layout.removeAllViews();
                this.layout.setVisibility(View.GONE);
            }
        }
    }
}
