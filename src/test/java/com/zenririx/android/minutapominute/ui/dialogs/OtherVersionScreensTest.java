/*
 * Starts by intent three screens that nothing else opens and checks that they still work. The
 * intro dialogs set the sport-news and notification preferences, the important-notifications
 * dialog sets the notification level, and the what-is-new button opens the notification topics.
 * Each dialog appears only after a delay, so answer advances the main looper before pressing a
 * button.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.*;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;
import com.zenririx.android.minutapominute.ui.WhatIsNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Screens of other versions that nothing starts: they still work when started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Advances the paused main looper by delay milliseconds and then presses the button on the
     * latest dialog; if no dialog has appeared by then, the call throws.
     */
    private static void answer(int delay, DialogAction action) {
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    @Test
    public void introDialogsImportantNotificationsAndWhatIsNewWorkByIntent() {
        SharedPrefsData prefs = BaseApplication.getInstance().getSharedPrefsData();
        IntroDialogsActivity intro = app.start(IntroDialogsActivity.class);
        // In the first dialog, positive turns sport news on.
        answer(600, DialogAction.POSITIVE);
        assertTrue(prefs.isAlsoSportNewsActive());
        // In the second dialog, negative sets the notification level to 0.
        answer(200, DialogAction.NEGATIVE);
        assertEquals(0, prefs.getNotificationsData().level);
        // The activity finishes only a short while after the last answer.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(intro.isFinishing());

        ImportantNotificationsActivity important = app.start(ImportantNotificationsActivity.class);
        answer(600, DialogAction.POSITIVE);
        // Here positive gives level 2, against the intro's 0 for a refusal.
        assertEquals(2, prefs.getNotificationsData().level);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(important.isFinishing());

        tap(app.start(WhatIsNewActivity.class).findViewById(R.id.what_is_new_button));
        assertTrue(app.startNext() instanceof NotificationTopicsActivity);
    }
}
