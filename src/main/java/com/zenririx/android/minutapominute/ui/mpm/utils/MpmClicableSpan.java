/*
 * Colours a link by visited state and item importance, opens its URL at most once per second, and
 * shows a pressed look by swapping in a line-background span. MpmTextMovementMethod drives it:
 * changeSpanState on press and release, onClick on a tap, and onLongCLick after the long-press
 * timeout. The stored start, end and flags make the background span cover the same text as this
 * link. The visited-link set in shared preferences is read when drawing and written after each
 * click, tying the two together.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.LineBackgroundSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.ShareView;

public class MpmClicableSpan extends ClickableSpan {
    private final String url;
    private final Post item;
    private final Context context;
    /**
     * Written by changeSpanState; true while the link is shown pressed.
     */
    public boolean isLinkPressed = false;
    /**
     * Cleared on each accepted click and set again CLICK_THRESHOLD ms later, so repeat taps within
     * that second are ignored.
     */
    private boolean clickEnabled;
    private final boolean isSystemHighContrastMode;
    private static final long CLICK_THRESHOLD = 1000L;
    private TextView textView;
    /**
     * Range and flags reused for the MpmLinkSpan that changeSpanState places over the same
     * characters.
     */
    private int spanStart;
    private int spanEnd;
    private int spanFlags;
    private int colorPressedBckg;
    private int underlineColor;

    public MpmClicableSpan(TextView textView,
                           String url, Post item, Context context, boolean isSystemHighContrastMode, int spanStart, int spanEnd, int spanFlags, int colorPressedBckg, int underlineColor) {
        this.url = url;
        this.item = item;
        this.context = context;
        this.clickEnabled = true;
        this.isSystemHighContrastMode = isSystemHighContrastMode;
        this.textView = textView;
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
        this.spanFlags = spanFlags;
        this.colorPressedBckg = colorPressedBckg;
        this.underlineColor = underlineColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        int color;

        // Visited wins over importance, so a visited important link gets the visited colour; a
        // null item is treated like an important one.
        if (BaseApplication.getInstance().getSharedPrefsData().isLinkVisited(url)) {
            color = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_color_visited_dark : R.color.mpm_text_link_color_visited);
        } else if(item == null || item.isImportant()){
            color = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_color_highlighted_dark : R.color.mpm_text_link_color_highlighted);

        } else {
            color = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_link_color_dark : R.color.mpm_text_link_color);
        }

        ds.setColor(color);
        // The framework underline is turned off because MpmLinkSpan draws its own underline line.
        ds.setUnderlineText(false);
    }

    public void changeSpanState(TextView textView, boolean isLinkPressed) {
        this.isLinkPressed = isLinkPressed;
        textView.invalidate();

        Spannable str = (Spannable) this.textView.getText();
        // Every LineBackgroundSpan overlapping the link range is removed, so repeated presses
        // replace the old MpmLinkSpan instead of stacking new ones.
        LineBackgroundSpan[] spans = str.getSpans(spanStart, spanEnd, LineBackgroundSpan.class);

        for (LineBackgroundSpan backgroundSpan : spans) {
            str.removeSpan(backgroundSpan);
        }

        if (this.isLinkPressed) {
            str.setSpan(new MpmLinkSpan(underlineColor, colorPressedBckg, textView, spanStart, spanEnd), spanStart, spanEnd, spanFlags);
        } else {
            // The released state still draws the underline; a background colour of 0 is fully
            // transparent in ARGB.
            str.setSpan(new MpmLinkSpan(underlineColor, 0, textView, spanStart, spanEnd), spanStart, spanEnd, spanFlags);
        }
    }

    @Override
    public void onClick(final View widget) {
        if (clickEnabled) {

            clickEnabled = false;

            // new Handler() binds to the calling thread's looper, so onClick must run on a looper
            // thread such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, CLICK_THRESHOLD);

            DennikArticleOpenner.openSupportedScreenOrWeb(context, url, item);

            // Recorded after opening, so the next updateDrawState picks the visited colour.
            BaseApplication.getInstance().getSharedPrefsData().addVisitedLink(url);
        }
    }

    public void onLongCLick(final TextView widget) {
        // The pressed background is dropped before sharing; sharing needs a context implementing
        // ShareView.ShareHandler, but the haptic feedback happens either way.
        changeSpanState(widget, false);
        if (context instanceof ShareView.ShareHandler) {
            ((ShareView.ShareHandler) context).onShareClick(url);
        }

        widget.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
