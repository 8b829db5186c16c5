/*
 * Runs one of two jobs, picked by which constructor was used. The first reports the outcome of a
 * dictionary update to the activity. The second preloads the suggestion engine's Russian and
 * English word data, so later lookups do not pay the first-load cost. Both constructors store
 * differently typed objects in the shared context and payload fields, and run casts them back
 * according to mode.
 */
package app.captcha;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Process;

import com.garvalor.swipekeys.MainActivity;
import com.garvalor.swipekeys.ime.SwipeImeService;

import app.autocorrect.SuggestionEngine;
import app.autocorrect.WordLookup;
import app.keyboard.Language;
import app.shared.Callback;
import kotlin.ResultKt;

import kotlin.Lazy;

import java.util.Map;

// Mode 0 announces a dictionary update and reports the result; mode 1 warms up both dictionaries, preferred language first.
public final class WarmupTask implements Runnable {
    public final int mode;
    public final ContextWrapper context;
    public final Object payload;

    /**
     * In mode 0 this is whether the update succeeded. In mode 1 it says whether to also force each
     * loaded lookup's entries map to load.
     */
    public final boolean flag;

    public WarmupTask(boolean ok, MainActivity ctx, Callback callback) {
        this.mode = 0;
        // context = ctx (Activity)
        // payload = callback
        this.flag = ok;
        this.context = ctx;
        this.payload = callback;
    }

    public WarmupTask(SwipeImeService svc, Language preferred, boolean evaluateEntries) {
        this.mode = 1;
        // context = svc (IME service)
        // payload = preferred language
        this.flag = evaluateEntries;
        this.context = svc;
        this.payload = preferred;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                MainActivity activity = (MainActivity) this.context;
                Callback callback = (Callback) this.payload;

                // The broadcast goes out only on success and only to this app's own package. The
                // callback gets the result either way.
                if (flag) {
                    Intent intent = new Intent("com.example.swipekeys.SUGGESTION_DICTIONARY_UPDATED")
                            .setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                }

                callback.onResult(this.flag);
            }
            default -> {
                SwipeImeService service = (SwipeImeService) this.context;
                Language preferred = (Language) this.payload;
                // Warming runs at background priority, so it does not compete with UI threads.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // ruWords and enWords are Lazy, so the first getValue on each one loads it
                    // here on this background thread.
                    SuggestionEngine engine = service.getSuggestionEngine();
                    Lazy ruWords = engine.ruWords;
                    Lazy enWords = engine.enWords;

                    // Any value other than EN, such as RU, takes the else branch, which does the
                    // same work with Russian first.
                    if (preferred == Language.EN) {
                        ((WordLookup) enWords.getValue()).warm("th");
                        // For each language the lookup is warmed with a short prefix and the
                        // matching index is primed, in that order.
                        engine.getEnIndex().prime("the");
                        if (this.flag) {
                            WordLookup wordLookup = (WordLookup) enWords.getValue();
                            // Entries are touched only when the lookup reports loaded. Reading
                            // size forces the Lazy entries map to initialize, and the count itself
                            // is not needed.
                            if (wordLookup.loaded) {
                                ((Map) wordLookup.entries.getValue()).size();
                            }
                        }
                        ((WordLookup) ruWords.getValue()).warm("пр");
                        engine.getRuIndex().prime("и");
                        if (this.flag) {
                            WordLookup wordLookup = (WordLookup) ruWords.getValue();
                            if (wordLookup.loaded) {
                                ((Map) wordLookup.entries.getValue()).size();
                            }
                        }
                    } else {
                        ((WordLookup) ruWords.getValue()).warm("пр");
                        engine.getRuIndex().prime("и");
                        if (this.flag) {
                            WordLookup wordLookup = (WordLookup) ruWords.getValue();
                            if (wordLookup.loaded) {
                                ((Map) wordLookup.entries.getValue()).size();
                            }
                        }
                        ((WordLookup) enWords.getValue()).warm("th");
                        engine.getEnIndex().prime("the");
                        if (this.flag) {
                            WordLookup wordLookup = (WordLookup) enWords.getValue();
                            if (wordLookup.loaded) {
                                ((Map) wordLookup.entries.getValue()).size();
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Any Throwable from loading ends the warmup quietly instead of propagating
                    // out of run.
                    ResultKt.createFailure(th);
                }
            }
        }
    }
}
