package app.ime.ui;

import android.view.View;

/**
 * Keeps the SymbolPanel's recent-row cell as wide as one of the grid's eight columns whenever the
 * recent row's scroller changes size.
 */
public final class KeyWidthLayoutListener implements View.OnLayoutChangeListener {
    public final SymbolPanel panel;

    public KeyWidthLayoutListener(SymbolPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The grid has 8dp padding on each side, like the recent row.
        int width = Math.max(1, (right - left - panel.dpToPx(16)) / 8);
        // Only a real change posts a rebuild, so the layout pass the rebuild causes does not start
        // another one.
        if (width != panel.keyWidth) {
            panel.keyWidth = width;
            // Rebuilt after this layout pass, since adding views during one is not allowed.
            view.post(panel::refreshRecent);
        }
    }
}
