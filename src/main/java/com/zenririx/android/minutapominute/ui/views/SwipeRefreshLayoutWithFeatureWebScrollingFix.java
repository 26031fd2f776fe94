/*
 * SwipeRefreshLayout that, while a feature flag is set, stops intercepting a gesture once it moves
 * horizontally more than the touch slop, so horizontal scrolls reach the child instead of the
 * refresh gesture. The flag comes from setFeatureIsUsedOnScreen; while it is false the parent's
 * interception runs unchanged.
 */
package com.zenririx.android.minutapominute.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutWithFeatureWebScrollingFix extends SwipeRefreshLayout {

    /**
     * Scaled touch slop in pixels, read once in the constructor.
     */
    private int mTouchSlop;
    /**
     * X of the last ACTION_DOWN; each ACTION_MOVE is measured against it.
     */
    private float mPrevX;
    private boolean mFeatureIsUsedOnScreen;

    public SwipeRefreshLayoutWithFeatureWebScrollingFix(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeRefreshLayoutWithFeatureWebScrollingFix(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mFeatureIsUsedOnScreen) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MotionEvent clone = MotionEvent.obtain(ev);
                    mPrevX = clone.getX();
                    clone.recycle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float eventX = ev.getX();
                    float xDiff = Math.abs(eventX - mPrevX);
                    // Example: slop 16, down at x=100, move to x=120 gives a difference of 20 >
                    // 16, so this layout stops intercepting; moves within 16 px fall through to
                    // the parent's check.
                    if (xDiff > mTouchSlop) {
                        return false;
                    }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setFeatureIsUsedOnScreen(boolean featureIsUsedOnScreen) {
        this.mFeatureIsUsedOnScreen = featureIsUsedOnScreen;
    }
}
