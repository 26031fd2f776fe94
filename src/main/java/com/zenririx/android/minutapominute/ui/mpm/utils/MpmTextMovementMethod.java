/*
 * Routes touches on a TextView to the MpmClicableSpan under the finger. Down shows the pressed
 * look and posts a long-press timer. Up clears the look and fires the click unless the long press
 * already ran. Moving off the link or a cancel drops the look and the timer. hoveredLink,
 * enableOnUpClick and the pending mLongPressed runnable are shared between onTouchEvent and that
 * timer. Any other touch goes to the framework's Touch scrolling. After a long press, text
 * selection is turned off and later on again, each time by installing a fresh instance of this
 * class.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class MpmTextMovementMethod extends LinkMovementMethod {
    /**
     * Link currently shown pressed; null when no press is in progress.
     */
    MpmClicableSpan hoveredLink = null;
    final Handler handler = new Handler();
    TextView widget;
    Spannable text;
    /**
     * Runs after the long-press timeout unless removed; clearing enableOnUpClick stops the
     * following up event from also opening the link.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if (hoveredLink != null) {
                removeTextSelectionOption();
                hoveredLink.onLongCLick(widget);
                enableOnUpClick = false;
                enableTextSelection();
            }
        }
    };
    /**
     * Reset to true on each down and after each up over a link.
     */
    boolean enableOnUpClick = true;
    boolean isSelectable = false;

    public MpmTextMovementMethod(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        this.widget = widget;
        this.text = text;
        // Explicitly set selection to end
        Selection.setSelection(text, text.length());
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        // Focus arriving forward or downward keeps the current selection; any other direction
        // moves the cursor to the end.
        if ((dir & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
            if (view.getLayout() == null) {
                // This shouldn't be null, but do something sensible if it is.
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        this.widget = widget;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE) {
            // Maps the touch point to layout coordinates: a touch at x=50 with 16 px left padding
            // and scrollX 0 becomes layout x 34.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only spans covering the exact offset count, and the first one found handles the
            // event.
            MpmClicableSpan[] link = buffer.getSpans(off, off, MpmClicableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // The pressed look goes on every lift, also after a long press.
                    link[0].changeSpanState(widget, false);
                    hoveredLink = null;
                    if (enableOnUpClick) {
                        link[0].onClick(widget);
                        // The tap ended before the timeout, so the pending long press is
                        // cancelled.
                        removeLongClickHandler();
                    }

                    enableOnUpClick = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    enableOnUpClick = true;
                    link[0].changeSpanState(widget, true);
                    hoveredLink = link[0];
                    // Fires after the system long-press timeout unless up, cancel or sliding off
                    // the link removes it first.
                    handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                }
                // Events over a link are consumed, including moves, which leave the pressed state
                // unchanged.
                return true;
            } else {
                // Sliding off the link cancels both the pressed look and the pending long press.
                if (hoveredLink != null) {
                    hoveredLink.changeSpanState(widget, false);
                    hoveredLink = null;
                    removeLongClickHandler();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (hoveredLink != null) {
                hoveredLink.changeSpanState(widget, false);
                hoveredLink = null;
                removeLongClickHandler();
            }
        }

        // Events not over a link, and all other actions, fall through to Touch for scrolling.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    public void removeLongClickHandler() {
        handler.removeCallbacks(mLongPressed);
    }

    public void removeTextSelectionOption() {
        // Only acts while selection is on; a new instance of this class is set after the
        // setTextIsSelectable call so link handling stays installed.
        if (widget.isTextSelectable()) {
            widget.setTextIsSelectable(false);
            widget.setMovementMethod(new MpmTextMovementMethod(isSelectable));
        }
    }

    public void enableTextSelection() {
        if (isSelectable) {
            // After 200 ms, selection is turned back on and then a fresh instance of this class is
            // installed.
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    widget.setTextIsSelectable(true);
                    widget.setMovementMethod(new MpmTextMovementMethod(isSelectable));
                }
            }, 200);
        }
    }
}
