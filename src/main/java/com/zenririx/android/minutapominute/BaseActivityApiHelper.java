/*
 * Static wrappers for two framework calls, creating a NotificationChannel and setting a
 * scroll-change listener on an ObservableScrollView. The class is marked with @RequiresApi for API
 * 26, so callers must check the SDK level first.
 */
package com.zenririx.android.minutapominute;

import android.app.NotificationChannel;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

@RequiresApi(Build.VERSION_CODES.O)
public final class BaseActivityApiHelper {

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setScrollChangeListener(ObservableScrollView scrollView, View.OnScrollChangeListener listener) {
        scrollView.setOnScrollChangeListener(listener);
    }
}
