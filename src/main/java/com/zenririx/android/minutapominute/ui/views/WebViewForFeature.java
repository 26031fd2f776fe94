/*
 * Web view that keeps its ancestors from intercepting touches while it is touched, and releases
 * them only when overscrolled at the top. An enclosing pull-to-refresh can therefore take over
 * only from scrollY 0.
 */
package com.zenririx.android.minutapominute.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenririx.android.minutapominute.utils.ObservableWebView;

public class WebViewForFeature extends ObservableWebView {

    public WebViewForFeature(Context context) {
        super(context);
    }

    public WebViewForFeature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewForFeature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch event asks the ancestors again not to intercept the rest of the gesture.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // At scrollY 0 the ancestors may intercept again; any other position keeps them blocked.
        if (scrollY == 0) {
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
