package com.zenririx.android.minutapominute.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtils {

    private static final long LIVE_DOT_DURATION = 700;

    /**
     * Makes the red dot of a live badge pulse: it fades out and back in for as long as the view
     * is attached. A recycled dot gets its old animation replaced, so pulses never stack.
     */
    public static void launchLiveDotAnimation(View dot) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(LIVE_DOT_DURATION);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        dot.clearAnimation();
        dot.startAnimation(animation);
    }
}
