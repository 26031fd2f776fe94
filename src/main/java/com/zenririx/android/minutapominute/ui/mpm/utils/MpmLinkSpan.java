/*
 * Draws a link's background box and underline for the range spanStart..spanEnd, one text line at a
 * time, using the TextView's layout to find x positions. On each line the range is clipped to that
 * line, a rectangle is filled and a thin line stroked near the bottom. The paint's colour and
 * stroke width are restored afterwards.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

public class MpmLinkSpan implements LineBackgroundSpan {
    private final int underlineColor;
    private final TextView textView;
    private final int spanEnd;
    private final int spanStart;
    private final int backgroundColor;

    public MpmLinkSpan(int underlineColor, int backgroundColor, TextView text, int spanStart, int spanEnd) {
        this.underlineColor = underlineColor;
        textView = text;
        this.spanEnd = spanEnd;
        this.spanStart = spanStart;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left,
                               int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end,
                               int lnum) {
        int previousColor = p.getColor();
        float previousWidth = p.getStrokeWidth();
        float x1;
        float x2;

        Layout layout = textView.getLayout();

        // Without a layout no positions can be measured, so nothing is drawn.
        if (layout == null) return;

        // The later of link start and line start, so a link wrapped onto this line begins at the
        // line's left.
        x1 = layout.getPrimaryHorizontal(spanStart > start ? spanStart : start);

        int endOffset = spanEnd < end ? spanEnd : end;
        // If the link ends on this line, stop at its end; otherwise run to the line's right edge.
        if (lnum == layout.getLineForOffset(endOffset)) {
            x2 = layout.getPrimaryHorizontal(endOffset);
        } else {
            x2 = layout.getLineRight(lnum);
        }

        int lineHeight = bottom - top;
        // Padding and stroke scale with line height: a 44 px line gives padding 4, stroke 2.0, and
        // an underline 3 px above bottom (integer 44/14).
        int padding = lineHeight / 10;
        p.setColor(backgroundColor);
        c.drawRect(x1, top, x2 + (padding), bottom, p);


        p.setColor(underlineColor);
        p.setStrokeWidth((float) lineHeight / 22);
        c.drawLine(x1, bottom - lineHeight / 14, x2 + (padding), bottom - lineHeight / 14, p);

        // The paint is shared with the text drawing, so its colour and width must be put back.
        p.setColor(previousColor);
        p.setStrokeWidth(previousWidth);
    }
}
