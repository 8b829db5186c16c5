package app.ime.ui;

import android.view.View;

import app.clipboard.ClipboardHistoryItem;

/**
 * Click on a row that hands its item to the owner's listener: kind 2 is a suggestion chip of a
 * SuggestionBar, any other kind a clipboard row of a ClipboardView, which pastes the item's text.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object item;

    public ClickListener(Object owner, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // owner and item are cast by kind. A kind that does not match the owner's type throws
        // ClassCastException.
        if (kind == 2) {
            ((SuggestionBar) owner).listener.invoke(item);
        } else {
            ((ClipboardView) owner).listener.invoke(((ClipboardHistoryItem) item).text);
        }
    }
}
