/*
 * The IME service posts this Runnable for small jobs chosen by kind. Kind 1 builds the suggestion
 * indexes at background priority and clears dictionaryReloadPending. On success it posts a kind-2
 * task to the keyboard view, so the suggestion refresh runs on that view's thread.
 */
package app.clipboard;

import android.os.Process;
import android.view.View;

import com.garvalor.swipekeys.ime.SwipeImeService;

import kotlin.ResultKt;

import kotlin.Result;

// Runnable for IME service tasks; behavior selected by 'kind' (panel dismiss, index initialization, suggestions refresh).
public final class ServiceTask implements Runnable {
    public final int kind;
    public final SwipeImeService service;

    public ServiceTask(SwipeImeService svc, int kind) {
        this.kind = kind;
        this.service = svc;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                this.service.dismissPanel();
            }
            case 1 -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Object result;
                try {
                    result = this.service.getSuggestionEngine().initIndexes();
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                Boolean fallback = Boolean.FALSE;
                // A thrown exception becomes a Failure, and a Failure counts as false, so no
                // refresh is posted.
                boolean indexesReady = (Boolean) ((result instanceof Result.Failure) ? fallback : result);
                SwipeImeService svc = this.service;
                // The pending flag is cleared under dictionaryReloadLock even when initialization fails.
                synchronized (svc.dictionaryReloadLock) {
                    svc.dictionaryReloadPending = false;
                }
                if (indexesReady) {
                    // If the keyboard view is gone, the refresh is skipped.
                    View view = this.service.keyboardView;
                    if (view != null) {
                        view.post(new ServiceTask(this.service, 2));
                    }
                }
            }
            default -> {
                this.service.refreshSuggestions();
            }
        }
    }
}
