package com.zenririx.android.minutapominute.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;
import android.widget.TextView;

/**
 * Gives every line of a text the height of the text's own font. Without it a line that holds a
 * glyph from a fallback font (an emoji, some accented capitals) gets that font's taller ascent and
 * descent, so the lines of one paragraph end up unevenly spaced.
 */
public class FontLineHeightFixSpan implements LineHeightSpan.WithDensity {

    /**
     * The paint of the view the text goes into, if known. It is used when the layout does not hand
     * its own paint to the span.
     */
    private final TextPaint mFallbackPaint;

    public FontLineHeightFixSpan(TextPaint fallbackPaint) {
        mFallbackPaint = fallbackPaint;
    }

    /**
     * Sets the text with the span over all of it. A null text clears the view.
     */
    public static void setText(TextView textView, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        setLineSizeSpan(textView, builder, builder.length());
        textView.setText(builder);
    }

    /**
     * Adds the span over the first length characters of the builder. The text view may be null
     * when the text is built before its view is known; the layout's paint is used then.
     */
    public static void setLineSizeSpan(TextView textView, SpannableStringBuilder builder, int length) {
        TextPaint fallbackPaint = textView == null ? null : textView.getPaint();
        builder.setSpan(new FontLineHeightFixSpan(fallbackPaint), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm, TextPaint paint) {
        applyFontMetrics(paint != null ? paint : mFallbackPaint, fm);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        applyFontMetrics(mFallbackPaint, fm);
    }

    private static void applyFontMetrics(Paint paint, Paint.FontMetricsInt fm) {
        if (paint == null) {
            // Nothing to measure against: the line keeps the height the layout chose.
            return;
        }
        Paint.FontMetricsInt own = paint.getFontMetricsInt();
        fm.top = own.top;
        fm.ascent = own.ascent;
        fm.descent = own.descent;
        fm.bottom = own.bottom;
    }
}
