package com.zenririx.android.minutapominute.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtils {

    private static final String TAG = "CrashlyticsUtils";

    /**
     * For exceptions the app catches and survives: they are recorded as non-fatal, so they reach
     * the crash reports without stopping the screen that caught them.
     */
    public static void logException(Exception e) {
        Log.w(TAG, "Handled exception", e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
