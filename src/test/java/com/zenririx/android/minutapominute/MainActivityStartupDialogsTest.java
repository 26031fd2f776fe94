/*
 * Robolectric tests of which dialog the home screen shows at a start: the notification intro, the
 * later reminder, the audio intro, the push permission prompt and the tag-limit dialog. A new
 * start is made by calling the application's onCreate again, which also raises the app-open
 * counter that decides the dialogs. The title of the showing dialog is read from the home's own
 * choice dialog if it is shown, otherwise from the latest Material dialog.
 */
package com.zenririx.android.minutapominute;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.ui.AudioIntroActivity;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartupDialogsTest {

    @Rule
    public AppRule app = new AppRule();

    private static SharedPrefsData prefs() {
        return BaseApplication.getInstance().getSharedPrefsData();
    }

    /** A new start of the app and its home, 1.5 s on. */
    private MainActivity startApp() {
        // Clears the shadow's record of dialogs so one from an earlier start can't be reported;
        // 1.5 s of main-looper time then lets delayed dialogs appear.
        ShadowDialog.reset();
        BaseApplication.getInstance().onCreate();
        MainActivity home = app.start(MainActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return home;
    }

    /** The title of the dialog on screen, or null. */
    private static String shown(MainActivity home) {
        // The in-layout choice dialog is checked first; a Material dialog counts only while it is
        // still showing, so a dismissed one gives null.
        if (home.getChoiceDialog().isShown()) {
            return ((TextView) home.getChoiceDialog().findViewById(R.id.dialogTitle)).getText().toString();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((MaterialDialog) dialog).getTitleView().getText().toString() : null;
    }

    private static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    @Test
    public void theIntroDialogShowsUntilAnsweredAndSubscribesAllCategories() {
        MainActivity home = app.start(MainActivity.class);
        // On the first start 200 ms of looper time is enough for the intro dialog to appear.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(home.getString(R.string.notif_intro_dialog_title), shown(home));
        tap(home.getChoiceDialog().findViewById(R.id.choice_dialog_positive));
        assertTrue(prefs().getNotificationsData().isCategoryEnabled("5"));
        assertTrue(home.mNotificationCategoriesDialog.isShown());
        tap(home.findViewById(R.id.dialog_notification_categories_positive_button));
        app.idle();
        assertEquals(home.getString(R.string.notification_permission_disabled_title), shown(home));
        // Once the intro has been answered, the next start shows no dialog.
        assertNull(shown(startApp()));
    }

    @Test
    public void laterStartsShowAtMostOneDialogAsTheCountersDecide() {
        app.server.content().object("setup").addProperty("notifLimit", 3);
        prefs().doNotShowIntroNotificationsPopup();
        // The rule's start counts as open 1 and these four calls raise it to 5, so the next two
        // startApp calls are the 6th and 7th starts.
        for (int open = 2; open < 6; open++) {
            BaseApplication.getInstance().onCreate();
        }
        assertNull(shown(startApp()));

        // The 7th start without notifications reminds once.
        MainActivity home = startApp();
        assertEquals(home.getString(R.string.intro_notif_second_popup_title), shown(home));
        tap(home.getChoiceDialog().findViewById(R.id.choice_dialog_positive));
        app.idle();
        assertTrue(prefs().getNotificationsData().hasCategories());
        assertEquals(home.getString(R.string.notification_permission_disabled_title), shown(home));

        // The audio intro goes before the push prompt due from the 8th open.
        prefs().setShowAudioIntro(true);
        assertNull(shown(startApp()));
        assertTrue(app.startNext() instanceof AudioIntroActivity);

        prefs().setShowAudioIntro(false);
        assertEquals(home.getString(R.string.push_permission_needed_dialog_title), shown(startApp()));
        answer(DialogAction.NEGATIVE);
        // Declining moves the next push prompt to 7 opens after the current count.
        assertEquals(Integer.valueOf(prefs().getAppOpensCount() + 7), prefs().getAppOpensCountForPushPermissionDialog());

        // Over the limit of 3 tags the limit dialog leads to my topics.
        prefs().getNotificationsData().addTopic("101", 20);
        assertEquals(home.getString(R.string.notif_limit_dialog_title), shown(startApp()));
        answer(DialogAction.POSITIVE);
        assertTrue(app.startNext() instanceof NotificationTopicsActivity);
    }
}
