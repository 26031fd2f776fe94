package com.zenririx.android.minutapominute;

import android.view.View;

import java.lang.reflect.Field;

/**
 * A user's tap on a view. ButterKnife's click listeners ignore every tap after the first until
 * the main looper runs again; a user's taps lie apart in time, and the looper's queue is dropped
 * between tests, so each tap here starts with the listeners enabled again.
 */
public final class Taps {

    private Taps() {
    }

    public static void tap(View view) {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }
}
