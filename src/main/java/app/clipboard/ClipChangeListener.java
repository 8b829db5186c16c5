package app.clipboard;

import android.content.ClipboardManager;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.ime.ui.SymbolView;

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
            SymbolView symbolView = swipeImeService.symbolView;
            if (symbolView != null) {
                symbolView.setItems(swipeImeService.clipboardItems());
            }
        }
    }
}
