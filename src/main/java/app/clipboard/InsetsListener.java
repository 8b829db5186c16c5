/*
 * Forwards window inset changes to the IME service, calling onInsetsChanged only when
 * insetsChanged reports a difference. The same insets object is returned, so dispatch carries on
 * as normal.
 */
package app.clipboard;

import android.view.View;
import android.view.WindowInsets;

import com.garvalor.swipekeys.ime.SwipeImeService;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final SwipeImeService service;

    public InsetsListener(SwipeImeService swipeImeService) {
        this.service = swipeImeService;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        SwipeImeService swipeImeService = this.service;
        if (swipeImeService.insetsChanged(windowInsets)) {
            swipeImeService.onInsetsChanged();
        }
        return windowInsets;
    }
}
