package app.ime.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click on the about link of a SettingsView; runs the view's onAboutClick callback when one is set.
 */
public final class AboutClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsView view;

    public AboutClickListener(SettingsView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        // Read at click time, so a callback set after the listener was attached still runs.
        Function0 callback = view.onAboutClick;
        if (callback != null) {
            callback.invoke();
        }
    }
}
