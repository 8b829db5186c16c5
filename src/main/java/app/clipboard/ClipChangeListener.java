/*
 * Reacts to system clipboard changes by refreshing the service's clipboard data. It pushes the new
 * item list into the clipboard view only while the clipboard panel is active and the view exists.
 */
package app.clipboard;

import android.content.ClipboardManager;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.ime.ui.ClipboardView;

public final class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final SwipeImeService service;

    public ClipChangeListener(SwipeImeService swipeImeService) {
        this.service = swipeImeService;
    }

    @Override // android.content.ClipboardManager.OnPrimaryClipChangedListener
    public final void onPrimaryClipChanged() {
        SwipeImeService swipeImeService = this.service;
        swipeImeService.refreshClipboard();
        if (swipeImeService.activePanel == ToolbarPanel.CLIPBOARD) {
            ClipboardView clipboardView = swipeImeService.clipboardView;
            if (clipboardView != null) {
                clipboardView.setItems(swipeImeService.clipboardItems());
            }
        }
    }
}
