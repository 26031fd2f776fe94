package com.zenririx.android.minutapominute.utils.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.zenririx.android.minutapominute.ui.views.SwipeRefreshLayoutWithFeatureWebScrollingFix;

/**
 * A pull-to-refresh that leaves horizontal drags to its child (a web page that scrolls sideways)
 * always, not only while a feature banner is on the screen.
 */
public class HorizontalSwipeRefreshLayout extends SwipeRefreshLayoutWithFeatureWebScrollingFix {

    public HorizontalSwipeRefreshLayout(Context context) {
        super(context);
        setFeatureIsUsedOnScreen(true);
    }

    public HorizontalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFeatureIsUsedOnScreen(true);
    }
}
