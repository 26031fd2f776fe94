package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells one callback how far its page is scrolled, so a screen can move its own
 * views (a title, a banner above the page) along with the content.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        /**
         * @param l horizontal scroll offset of the page in px
         * @param t vertical scroll offset of the page in px
         */
        void onScroll(int l, int t);

        /**
         * The callback is being dropped (replaced, or the view is destroyed) and should let go of
         * whatever it holds.
         */
        void clear();
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null removes the callback. The one set before is cleared first.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        if (mOnScrollChangedCallback != null && mOnScrollChangedCallback != onScrollChangedCallback) {
            mOnScrollChangedCallback.clear();
        }
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    @Override
    public void destroy() {
        setOnScrollChangedCallback(null);
        super.destroy();
    }
}
