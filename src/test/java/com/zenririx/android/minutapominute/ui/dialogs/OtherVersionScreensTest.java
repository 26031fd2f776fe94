package com.zenririx.android.minutapominute.ui.dialogs;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;
import com.zenririx.android.minutapominute.ui.WhatIsNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Screens of other versions that nothing starts: they still work when started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    @Rule
    public AppRule app = new AppRule();

    private static MaterialDialog dialogAfter(int millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void introDialogsImportantNotificationsAndWhatIsNewWorkByIntent() {
        SharedPrefsData prefs = BaseApplication.getInstance().getSharedPrefsData();

        IntroDialogsActivity intro = app.start(IntroDialogsActivity.class);
        dialogAfter(600).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(prefs.isAlsoSportNewsActive());
        dialogAfter(200).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(0, prefs.getNotificationsData().level);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(intro.isFinishing());

        ImportantNotificationsActivity important = app.start(ImportantNotificationsActivity.class);
        dialogAfter(600).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, prefs.getNotificationsData().level);
        assertTrue(prefs.wasImportantNotificationsPopupShown());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(important.isFinishing());

        WhatIsNewActivity whatIsNew = app.start(WhatIsNewActivity.class);
        tap(whatIsNew.findViewById(R.id.what_is_new_button));
        assertTrue(app.startNext() instanceof NotificationTopicsActivity);
    }
}
