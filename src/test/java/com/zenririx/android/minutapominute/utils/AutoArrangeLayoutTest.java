package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of chips that the search screen's popular topics are laid out in. */
@RunWith(RobolectricTestRunner.class)
public class AutoArrangeLayoutTest {

    private final AutoArrangeLayout mLayout = new AutoArrangeLayout(RuntimeEnvironment.getApplication());

    private View chip(int width, int height, int horizontalMargin) {
        View chip = new View(RuntimeEnvironment.getApplication());
        chip.setMinimumHeight(height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = horizontalMargin;
        params.rightMargin = horizontalMargin;
        mLayout.addView(chip, params);
        return chip;
    }

    private void layOut(int width) {
        mLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mLayout.layout(0, 0, width, mLayout.getMeasuredHeight());
    }

    @Test
    public void chipsKeepTheirWidthSkipGoneOnesAndWrapBelowTheRowsTallest() {
        View tall = chip(100, 50, 0);
        chip(100, 20, 0).setVisibility(View.GONE);
        View withMargins = chip(80, 20, 10);
        View wrapping = chip(200, 20, 0);
        layOut(300);

        // The chip after a GONE one follows the last shown chip, at its full measured width.
        assertEquals(100 + 10 + 5, withMargins.getLeft());
        assertEquals(80, withMargins.getWidth());
        // The next row starts below the tallest chip of the first, and the layout ends below it.
        assertEquals(50 + 5, wrapping.getTop());
        assertEquals(0, wrapping.getLeft());
        assertEquals(50 + 5 + 20, mLayout.getMeasuredHeight());
        assertEquals(0, tall.getTop());
    }

    @Test
    public void narrowChipsAndAChipAddedDuringAZeroWidthPassLayOutWithoutFailing() {
        chip(1, 10, 0);
        chip(0, 10, 0);
        View last = chip(0, 10, 0);
        layOut(300);
        assertEquals(10, mLayout.getMeasuredHeight());
        assertEquals(0, last.getTop());

        chip(50, 10, 0);
        layOut(0);
        layOut(300);
        assertEquals(10, mLayout.getMeasuredHeight());
    }
}
