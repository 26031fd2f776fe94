package com.zenririx.android.minutapominute.utils;

import android.view.animation.Animation;

/**
 * An animation listener whose three callbacks do nothing, so a caller overrides only the ones it
 * needs (for example only onAnimationEnd) instead of writing all three each time.
 */
public class ShortAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
