package com.zenririx.android.minutapominute.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Share of the root view's height that must be covered before the keyboard counts as shown;
     * smaller differences are the status and navigation bars.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChange(boolean isShowing);
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of whatever view has the focus, or of the window when none has.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Calls the listener each time the keyboard appears or goes away, judged from how much of the
     * root view the window still shows. Repeated layouts with the same state are not reported.
     */
    public static void onKeyboardVisibilityListener(final View rootView, final KeyboardVisibilityListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private boolean mWasShowing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = rootView.getRootView().getHeight();
                int covered = rootHeight - visible.bottom;
                boolean isShowing = covered > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (isShowing != mWasShowing) {
                    mWasShowing = isShowing;
                    listener.onKeyboardVisibilityChange(isShowing);
                }
            }
        });
    }
}
