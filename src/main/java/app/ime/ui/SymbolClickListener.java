package app.ime.ui;

import android.view.View;

import app.emoji.usage.RecentStore;
import app.emoji.usage.UsageEntry;

import kotlin.Pair;

/**
 * Click on a symbol of the SymbolPanel: records one more use of it in the panel's RecentStore,
 * then hands the symbol to the panel's listener, which types it.
 */
public final class SymbolClickListener implements View.OnClickListener {
    public final int kind;
    public final SymbolPanel panel;
    public final String text;

    public SymbolClickListener(SymbolPanel panel, String text, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        RecentStore store = panel.store;
        // Only symbols the table knows are counted; any symbol is still typed.
        Pair resolved = RecentStore.resolveEmoji(null, text);
        if (resolved != null) {
            String id = (String) resolved.getFirst();
            UsageEntry previous = (UsageEntry) store.usageById.get(id);
            // The first use counts 1; each later use adds 1 to the stored count and takes the
            // current wall-clock time.
            store.usageById.put(id, new UsageEntry(previous == null ? 1 : previous.count + 1, System.currentTimeMillis(), id, (String) resolved.getSecond()));
            store.trimUsage();
            store.saveUsage(false);
            // Rebuilt after this click, so the row under the finger is not replaced while it runs.
            view.post(panel::refreshRecent);
        }
        // Reached whether or not the symbol was counted, so a symbol the table does not know is
        // still typed.
        panel.listener.invoke(text);
    }
}
