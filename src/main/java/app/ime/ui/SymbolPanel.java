/*
 * Builds a vertical emoji panel with three parts: a horizontally scrolling row of up to twelve
 * recent or frequent symbols, a thin divider, and a vertically scrolling eight-column grid of
 * every symbol in SymbolTable.EMOJIS. Each symbol label gets a SymbolClickListener holding its
 * text. refresh rebuilds both the row and the grid from scratch. setDark reruns it because label
 * colors are fixed when the labels are made. The recent row reads usage entries from the
 * RecentStore and sizes its cells by keyWidth.
 */
package app.ime.ui;

import app.clipboard.ActionHandler;
import app.clipboard.ItemComparator;
import app.clipboard.SwipeImeCallback;
import app.clipboard.TieBreakingComparator;
import app.emoji.usage.RecentStore;
import app.emoji.usage.SymbolTable;
import app.emoji.usage.UsageEntry;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.swipekeys.ime.SwipeImeService;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SymbolPanel extends LinearLayout {

    public final RecentStore store;
    public final ActionHandler listener;
    public boolean dark;
    /**
     * Cell width in pixels for the recent row; it starts at 40dp and is read whenever
     * refreshRecent builds the row.
     */
    public int keyWidth;
    public final LinearLayout recentRow;
    public final GridLayout symbolGrid;
    public final View divider;

    public SymbolPanel(SwipeImeService context, RecentStore store, ActionHandler actionHandler, SwipeImeCallback swipeImeCallback) {
        super(context);
        this.store = store;
        this.listener = actionHandler;
        this.dark = true;
        this.keyWidth = dpToPx(40);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        this.recentRow = linearLayout;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // The row wraps its content width, so it can grow past the screen and scroll.
        horizontalScrollView.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GridLayout gridLayout = new GridLayout(context);
        gridLayout.setColumnCount(8);
        gridLayout.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        this.symbolGrid = gridLayout;
        this.divider = new View(context);
        setOrientation(LinearLayout.VERTICAL);
        // Background and divider colors are chosen here as well as in setDark, because setDark is
        // not called during construction.
        setBackgroundColor(this.dark ? -15198184 : -3026479);
        this.divider.setBackgroundColor(this.dark ? -11908534 : -4605506);
        horizontalScrollView.addOnLayoutChangeListener(new KeyWidthLayoutListener(this));
        PullScrollView scrollPanel = new PullScrollView(context);
        scrollPanel.setVerticalScrollBarEnabled(true);
        // Passes the callback to PullScrollView, which is given the pull-past-top hook for the grid
        // scroller.
        scrollPanel.setOnPullPastTop(swipeImeCallback);
        scrollPanel.addView(gridLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(horizontalScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(52)));
        // Divider height is 2 raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        layoutParams.setMarginStart(dpToPx(8));
        layoutParams.setMarginEnd(dpToPx(8));
        addView(this.divider, layoutParams);
        // Height 0 with weight 1 gives the grid scroller all the height left after the 52dp row
        // and the divider.
        addView(scrollPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Called last, after recentRow, symbolGrid and divider are assigned, since refresh uses
        // them.
        refresh();
    }

    public final void setDark(boolean dark) {
        this.dark = dark;
        setBackgroundColor(this.dark ? -15198184 : -3026479);
        this.divider.setBackgroundColor(this.dark ? -11908534 : -4605506);
        refresh();
    }

    /**
     * The float result is truncated, so at density 2.75, 8dp gives 22 rather than 22.0 rounded.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final TextView makeLabel(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20.0f);
        // Text color is taken from dark at creation time, so existing labels keep their color
        // until they are rebuilt.
        textView.setTextColor(this.dark ? -1 : -14735053);
        textView.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        textView.setOnClickListener(new SymbolClickListener(this, text, 1));
        return textView;
    }

    public final void refresh() {
        refreshRecent();
        // Clearing first keeps repeated refreshes from appending a second copy of the grid.
        this.symbolGrid.removeAllViews();
        for (String symbol : (List<String>) SymbolTable.EMOJIS) {
            TextView label = makeLabel(symbol);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Zero width plus column weight 1 splits each grid row evenly among the 8 columns.
            layoutParams.width = 0;
            layoutParams.height = dpToPx(36);
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
            layoutParams.setMargins(0, 0, 0, 0);
            this.symbolGrid.addView(label, layoutParams);
        }
    }

    public final void refreshRecent() {
        this.recentRow.removeAllViews();
        // Two orderings of the same usage entries are built with differently configured
        // comparators, and each is mapped to its emoji strings.
        Iterable sortedByRecent = CollectionsKt.sortedWith(this.store.usageById.values(), new TieBreakingComparator(new ItemComparator(4), 5));
        // collectionSizeOrDefault only sizes the list; 10 is the capacity used when the input is
        // not a Collection.
        ArrayList recentSymbols = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedByRecent, 10));
        for (UsageEntry entry : (Iterable<UsageEntry>) sortedByRecent) {
            recentSymbols.add(entry.emoji);
        }
        List topRecent = CollectionsKt.take(recentSymbols, 12);
        Iterable sortedByFreq = CollectionsKt.sortedWith(this.store.usageById.values(), new TieBreakingComparator(new ItemComparator(3), 4));
        ArrayList frequentSymbols = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedByFreq, 10));
        for (UsageEntry entry : (Iterable<UsageEntry>) sortedByFreq) {
            frequentSymbols.add(entry.emoji);
        }
        // Takes up to 12 from the first ordering, appends up to 12 from the second, drops repeats
        // keeping the first occurrence, and keeps 12. For example, A,B,C first and B,D second give
        // A,B,C,D; with 12 distinct entries in the first list, the second adds nothing.
        List<String> shownSymbols = CollectionsKt.take(CollectionsKt.distinct(CollectionsKt.plus(topRecent, CollectionsKt.take(frequentSymbols, 12))), 12);
        // With no usage entries, a one-line ellipsized hint replaces the symbols.
        if (shownSymbols.isEmpty()) {
            TextView textView = new TextView(getContext());
            textView.setText("Частые/последние появятся после выбора");
            textView.setTextColor(this.dark ? -3355444 : -11840157);
            textView.setTextSize(12.0f);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Eight key widths, clamped to at least 1 pixel so a zero keyWidth never gives a
            // zero-width hint.
            int hintWidth = Math.max(1, this.keyWidth * 8);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(hintWidth, dpToPx(36));
            this.recentRow.addView(textView, layoutParams);
            return;
        }
        for (String symbol : shownSymbols) {
            // Each shown symbol gets a cell keyWidth wide and 36dp high.
            this.recentRow.addView(makeLabel(symbol), new LinearLayout.LayoutParams(this.keyWidth, dpToPx(36)));
        }
    }
}
