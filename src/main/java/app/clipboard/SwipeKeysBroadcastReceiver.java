/*
 * Handles broadcasts for one of two owners, chosen by kind. For kind 0 the wrapper is a
 * SwipeImeService, and three action strings make it reload settings, re-read its stores, refresh
 * the symbol panel, or start a background dictionary reload. Any other kind treats the wrapper as
 * a WebViewActivity and finishes it when it receives the "close action" intent.
 */
package app.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.garvalor.swipekeys.ime.SwipeImeService;

import app.autocorrect.ExclusionStore;
import app.autocorrect.PersonalSuggestionStore;
import app.autocorrect.UsageStore;
import app.emoji.usage.RecentStore;
import io.flutter.plugins.urllauncher.WebViewActivity;
import app.ime.ui.SymbolPanel;

public final class SwipeKeysBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; it decides whether the wrapper is cast to SwipeImeService (0) or to
     * WebViewActivity (any other value).
     */
    public final int kind;

    public final ContextWrapper wrapper;

    public SwipeKeysBroadcastReceiver(ContextWrapper contextWrapper, int i) {
        this.kind = i;
        this.wrapper = contextWrapper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action;
        switch (kind) {
            case 0: {
                if (intent != null) {
                    action = intent.getAction();
                } else {
                    action = null;
                }
                // A missing intent or action ends handling without doing anything.
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "com.example.swipekeys.USER_DATA_CHANGED": {
                        // Reloads every user-data store, which is a superset of what the
                        // settings-changed path below reloads.
                        SwipeImeService.reloadSettings((SwipeImeService) wrapper);
                        ((ExclusionStore) ((SwipeImeService) wrapper).exclusionStore.getValue())
                                .loadFromPrefs();
                        PersonalSuggestionStore p = ((SwipeImeService) wrapper).personalSuggestionStore();
                        p.load();
                        // Runs after load, so knownWords is empty once this action has been
                        // handled.
                        p.knownWords.clear();
                        ((UsageStore) ((SwipeImeService) wrapper).usageStore.getValue()).loadFromPrefs();
                        ((RecentStore) ((SwipeImeService) wrapper).recentStore.getValue()).loadUsage();
                        SymbolPanel symbolPanel = ((SwipeImeService) wrapper).symbolPanel;
                        // The symbol panel may not exist yet, and without one there is nothing to
                        // refresh.
                        if (symbolPanel == null) {
                            return;
                        }
                        symbolPanel.refresh();
                        return;
                    }
                    case "com.example.swipekeys.SETTINGS_CHANGED": {
                        SwipeImeService.reloadSettings((SwipeImeService) wrapper);
                        ((RecentStore) ((SwipeImeService) wrapper).recentStore.getValue()).loadUsage();
                        SymbolPanel symbolPanel = ((SwipeImeService) wrapper).symbolPanel;
                        if (symbolPanel == null) {
                            return;
                        }
                        symbolPanel.refresh();
                        return;
                    }
                    case "com.example.swipekeys.SUGGESTION_DICTIONARY_UPDATED": {
                        SwipeImeService swipeImeService = (SwipeImeService) wrapper;
                        // Only one dictionary reload runs at a time.
                        synchronized (swipeImeService.dictionaryReloadLock) {
                            // The check and the set happen under the same lock, so when two
                            // broadcasts arrive together only one sees the flag clear. The other
                            // returns without starting a thread and is dropped, not queued.
                            if (swipeImeService.dictionaryReloadPending) {
                                return;
                            }
                            swipeImeService.dictionaryReloadPending = true;
                        }
                        // The reload runs on a new named thread, so onReceive returns without
                        // waiting; the thread gets the service and task kind 1.
                        new Thread(new ServiceTask(swipeImeService, 1), "SwipeKeysDictionaryReload").start();
                        return;
                    }
                    default:
                        return;
                }
            }
            default: {
                // Putting the constant first means a null action compares false instead of
                // throwing.
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) wrapper).finish();
                }
                return;
            }
        }
    }
}
