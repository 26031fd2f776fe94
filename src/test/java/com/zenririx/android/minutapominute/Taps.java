package com.zenririx.android.minutapominute;

import android.view.View;

import java.lang.reflect.Field;

/** A user's tap: ButterKnife ignores taps until the looper runs again; a user's lie apart. */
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
