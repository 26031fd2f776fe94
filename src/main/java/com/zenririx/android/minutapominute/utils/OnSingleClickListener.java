package com.zenririx.android.minutapominute.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval, so a quick double tap on a row or
 * chip opens its screen only once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The first click always passes (mLastClickTime starts at 0 and elapsedRealtime counts
        // from boot).
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
