/*
 * Builds a vertical clipboard panel: a title, then a PullScrollView that wraps itemList and takes
 * the rest of the height. setItems drops and rebuilds every row from the given list, and
 * applyTheme stores the dark flag before calling setItems, so colours are applied only when rows
 * are created. Each row gets a ClickListener of kind 0, which casts its owner back to this view
 * and passes the item's text to listener. The constructor must fill items and itemList before its
 * final applyTheme call, which rebuilds the rows.
 */
package app.ime.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.swipekeys.ime.SwipeImeService;

import java.util.List;

import app.clipboard.ActionHandler;
import app.clipboard.ClipboardHistoryItem;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

/**
 * Clipboard history panel: a title over a scrollable list of copied texts, newest first. Tapping a
 * row hands its text to the listener; pulling down past the top runs onPull.
 */
public final class ClipboardView extends LinearLayout {
    public final ActionHandler listener;
    public final TextView titleView;
    public final LinearLayout itemList;
    public boolean dark;
    public List<ClipboardHistoryItem> items;

    public ClipboardView(SwipeImeService context, ActionHandler listener, Function0 onPull) {
        super(context);
        this.listener = listener;
        // Must be non-null before applyTheme at the end of the constructor calls setItems(items);
        // an empty list shows the hint instead of rows.
        this.items = EmptyList.INSTANCE;
        setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setText("Буфер обмена");
        titleView.setTextSize(14.0f);
        titleView.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(6));
        addView(titleView);
        itemList = new LinearLayout(context);
        itemList.setOrientation(LinearLayout.VERTICAL);
        itemList.setPadding(dpToPx(8), 0, dpToPx(8), dpToPx(8));
        PullScrollView scrollView = new PullScrollView(context);
        // onPull runs when the list is dragged down past its top.
        scrollView.setOnPullPastTop(onPull);
        scrollView.addView(itemList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the scroller whatever height is left under the title.
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Runs last because it calls setItems, which needs itemList in place; rows start in dark
        // colours until a caller applies the real theme.
        applyTheme(true);
    }

    /**
     * The int cast truncates, so at a density of 1.5 a value of 6 gives 9 px and 7 gives 10 (10.5
     * cut down).
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Rows bake their colours in, so a theme change rebuilds them. */
    public final void applyTheme(boolean isDark) {
        this.dark = isDark;
        setBackgroundColor(isDark ? -15198184 : -3026479);
        titleView.setTextColor(isDark ? -3355444 : -11840157);
        setItems(items);
    }

    public final void setItems(List<ClipboardHistoryItem> items) {
        this.items = items;
        // No row is reused; every call starts from an empty list view.
        itemList.removeAllViews();
        // For an empty history, a single hint line replaces the rows.
        if (items.isEmpty()) {
            TextView hint = new TextView(getContext());
            hint.setText("Скопированный текст появится здесь");
            hint.setTextSize(12.0f);
            hint.setTextColor(dark ? -3355444 : -11840157);
            hint.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            itemList.addView(hint);
            return;
        }
        for (ClipboardHistoryItem item : items) {
            TextView row = new TextView(getContext());
            row.setText(item.text);
            row.setTextSize(15.0f);
            // Long texts are shown cut to two lines, but the click still hands over the full
            // item.text.
            row.setMaxLines(2);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setTextColor(dark ? -1 : -14735053);
            row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dpToPx(8));
            background.setColor(dark ? -13354176 : -1);
            background.setStroke(dpToPx(1), dark ? -11905699 : -2826781);
            row.setBackground(background);
            // Kind 0 makes ClickListener treat this view as the owner and paste the item's text.
            row.setOnClickListener(new ClickListener(this, item, 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dpToPx(6);
            itemList.addView(row, params);
        }
    }
}
