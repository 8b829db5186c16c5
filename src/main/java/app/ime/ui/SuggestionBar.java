/*
 * A horizontal strip with a fixed icon on the left and a scrolling row of chip TextViews, one per
 * suggestion, capped at five. setSuggestions rebuilds the chips and stores each SuggestionItem in
 * its chip's tag. That tag lets setDark restyle existing chips by running bindChip again. bindChip
 * sets the colors, a rounded background and an optional calculator icon, and buildLabel adds a
 * ShadowSpan to corrections. Chip clicks go through ClickListener, built with the bar and the
 * item. The ActionHandler is kept in listener.
 */
package app.ime.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.swipekeys.R;
import com.garvalor.swipekeys.ime.SwipeImeService;

import java.util.List;

import app.clipboard.ActionHandler;
import kotlin.collections.CollectionsKt;

public final class SuggestionBar extends LinearLayout {
    /**
     * Read by bindChip and buildLabel; changed only through setDark.
     */
    public boolean dark;
    public final ActionHandler listener;
    public final ImageView iconView;
    public final HorizontalScrollView scrollView;
    public final LinearLayout suggestionContainer;

    public SuggestionBar(SwipeImeService swipeImeService, ActionHandler actionHandler) {
        super(swipeImeService);
        this.listener=actionHandler;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.suggestion_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // dark still holds its default false here, so the alpha is 0.9; setDark at the end of the
        // constructor sets it again.
        imageView.setAlpha(dark ? 0.95f : 0.9f);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(26), dpToPx(30));
        layoutParams.leftMargin = dpToPx(6);
        layoutParams.rightMargin = dpToPx(8);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        imageView.setLayoutParams(layoutParams);
        this.iconView = imageView;
        this.scrollView = new HorizontalScrollView(swipeImeService);
        this.suggestionContainer = new LinearLayout(swipeImeService);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClipToPadding(false);
        setPadding(0, dpToPx(6), 0, dpToPx(4));
        // With fillViewport off, the chip row keeps its content width and can scroll when it is
        // wider than the bar.
        scrollView.setFillViewport(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setClipToPadding(false);
        suggestionContainer.setOrientation(LinearLayout.HORIZONTAL);
        suggestionContainer.setGravity(Gravity.CENTER_VERTICAL);
        suggestionContainer.setPadding(0, 0, dpToPx(8), 0);
        addView(imageView);
        // The row wraps its content width inside the scroll view, and the scroll view takes the
        // width left after the icon through weight 1.
        scrollView.addView(suggestionContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // The bar starts hidden until suggestions arrive.
        setVisibility(View.GONE);
        // Applies the light colors; no chips exist yet, so the restyle loop does nothing.
        setDark(false);
    }

    /**
     * Only CALCULATOR produces an icon, drawn 17dp in the text color; a null leadingIcon leaves
     * iconDrawable null, which clears any earlier icon and its padding.
     */
    public final void bindChip(TextView chip, SuggestionItem suggestion) {
        Drawable iconDrawable = null;
        if (suggestion.leadingIcon != null) {
            switch (suggestion.leadingIcon) {
                case CALCULATOR:
                    iconDrawable = new CalculatorIconDrawable(dark ? -1 : -14735053, dpToPx(17));
                    break;
            }
        }
        chip.setTextColor(dark ? -1 : -14735053);
        // The label is rebuilt so a correction's shadow color follows the current mode.
        chip.setText(buildLabel(suggestion));
        // A new background is created for each call, so no two chips share drawable state.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dpToPx(8));
        background.setColor(dark ? -13354176 : -1);
        background.setStroke(dpToPx(1), dark ? -11905699 : -2826781);
        chip.setBackground(background);
        chip.setCompoundDrawablePadding(iconDrawable != null ? dpToPx(6) : 0);
        // WithIntrinsicBounds sizes the icon from getIntrinsicWidth and getIntrinsicHeight, both
        // 17dp here.
        chip.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null);
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void setDark(boolean isDark) {
        this.dark = isDark;
        setBackgroundColor(isDark ? -15198184 : -3026479);
        this.iconView.setAlpha(this.dark ? 0.95f : 0.9f);
        int childCount = this.suggestionContainer.getChildCount();
        // Only TextView children tagged with a SuggestionItem are restyled; other children keep
        // their look.
        for (int i = 0; i < childCount; i++) {
            View child = this.suggestionContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView chip = (TextView) child;
                Object tag = chip.getTag();
                SuggestionItem suggestion = tag instanceof SuggestionItem ? (SuggestionItem) tag : null;
                if (suggestion != null) {
                    bindChip(chip, suggestion);
                }
            }
        }
    }

    public final CharSequence buildLabel(SuggestionItem suggestionItem) {
        // Suggestions that are not corrections are returned as plain text.
        if (!suggestionItem.isCorrection)
            return suggestionItem.text;
        SpannableString spannableString = new SpannableString(suggestionItem.text);
        // Covers the whole text.
        spannableString.setSpan(new ShadowSpan(dpToPx(2), dark ? -38037 : -2543579), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Clears the old chips and scrolls back to the start before adding new ones.
     */
    public final void setSuggestions(List<SuggestionItem> suggestions) {
        this.suggestionContainer.removeAllViews();
        this.scrollView.scrollTo(0, 0);
        // An empty list still makes the bar visible, but with no chips.
        if (suggestions.isEmpty()) {
            setVisibility(View.VISIBLE);
            return;
        }
        // Only the first five suggestions are shown, in list order, e.g. seven suggestions show
        // items 1 to 5.
        List<SuggestionItem> visibleItems = CollectionsKt.take(suggestions, 5);
        setVisibility(View.VISIBLE);

        for (SuggestionItem suggestionItem : visibleItems) {
            TextView textView = new TextView(getContext());
            textView.setTag(suggestionItem);
            textView.setText(buildLabel(suggestionItem));
            textView.setSingleLine(true);
            textView.setIncludeFontPadding(false);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(15.0f);
            textView.setPadding(dpToPx(10), 0, dpToPx(10), 0);
            textView.setMinWidth(dpToPx(56));
            textView.setMinHeight(dpToPx(30));
            bindChip(textView, suggestionItem);
            textView.setClickable(true);
            textView.setFocusable(true);
            textView.setOnClickListener(new ClickListener(this, suggestionItem, 2));
            // Chips are 30dp tall with an 8dp gap on their right; the row's 8dp right padding adds
            // space after the last chip.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(30));
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = dpToPx(8);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            textView.setLayoutParams(layoutParams);
            suggestionContainer.addView(textView);
        }
    }
}
