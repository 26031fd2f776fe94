package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A horizontal strip (topic chips) that reports its scroll position and keeps an enclosing
 * pull-to-refresh from taking over while the finger drags it sideways.
 */
public class HorizontalScrollViewWithListener extends HorizontalScrollView {

    public interface OnScrollListener {
        void onXScroll(int x);
    }

    private OnScrollListener mScrollListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mIsTouched;
    /**
     * True only while this view itself has switched the refresh layout off, so a layout that the
     * screen keeps disabled (search) is never switched on by this view.
     */
    private boolean mDisabledSwipeRefresh;

    public HorizontalScrollViewWithListener(Context context) {
        super(context);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * The refresh layout does not honour requestDisallowInterceptTouchEvent for a list target, so
     * it is switched off directly while the strip is being dragged.
     */
    public void setSwipeRefreshToDisableTouchWhenScrolling(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouched = false;
                enableSwipeRefreshIfDisabledHere();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onXScroll(l);
        }
        // Only a drag counts; the fling that follows the finger's release leaves the layout be.
        if (mIsTouched && mSwipeRefreshLayout != null && mSwipeRefreshLayout.isEnabled()) {
            mSwipeRefreshLayout.setEnabled(false);
            mDisabledSwipeRefresh = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row can be detached mid-drag and then gets no ACTION_UP.
        mIsTouched = false;
        enableSwipeRefreshIfDisabledHere();
        super.onDetachedFromWindow();
    }

    private void enableSwipeRefreshIfDisabledHere() {
        if (mDisabledSwipeRefresh && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
        mDisabledSwipeRefresh = false;
    }
}
