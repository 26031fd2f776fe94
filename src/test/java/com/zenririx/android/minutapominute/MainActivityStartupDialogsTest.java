package com.zenririx.android.minutapominute;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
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

    /** A new start of the app, its home screen and the 1.5 s after it. */
    private MainActivity startApp() {
        ShadowDialog.reset();
        BaseApplication.getInstance().onCreate();
        MainActivity home = app.start(MainActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return home;
    }

    private static String title(MainActivity home) {
        return ((TextView) home.getChoiceDialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    private static String title(MaterialDialog dialog) {
        return dialog == null ? null : dialog.getTitleView().getText().toString();
    }

    private static MaterialDialog materialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void theIntroDialogShowsUntilAnsweredAndSubscribesAllCategories() {
        MainActivity home = app.start(MainActivity.class);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(home.getChoiceDialog().isShown());
        assertEquals(home.getString(R.string.notif_intro_dialog_title), title(home));

        tap(home.getChoiceDialog().findViewById(R.id.choice_dialog_positive));
        assertTrue(prefs().wasIntroNotificationsPopupShown());
        for (String category : prefs().getSetupData().getNotifyCategories()) {
            assertTrue(prefs().getNotificationsData().isCategoryEnabled(category));
        }
        assertTrue(home.mNotificationCategoriesDialog.isShown());
        tap(home.findViewById(R.id.dialog_notification_categories_positive_button));
        app.idle();
        assertFalse(home.mNotificationCategoriesDialog.isShown());
        assertEquals(home.getString(R.string.notification_permission_disabled_title),
                title(materialDialog()));

        MainActivity next = startApp();
        assertFalse(next.getChoiceDialog().isShown());
    }

    @Test
    public void laterStartsShowAtMostOneDialogAsTheCountersDecide() {
        app.server.content().object("setup").addProperty("notifLimit", 3);
        prefs().doNotShowIntroNotificationsPopup();
        // Opens 2..6 without notifications: nothing yet.
        for (int open = 2; open < 6; open++) {
            BaseApplication.getInstance().onCreate();
        }
        MainActivity sixth = startApp();
        assertFalse(sixth.getChoiceDialog().isShown());
        assertNull(title(materialDialog()), materialDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The 7th start without notifications reminds once.
        MainActivity home = startApp();
        assertTrue(home.getChoiceDialog().isShown());
        assertEquals(home.getString(R.string.intro_notif_second_popup_title), title(home));
        tap(home.getChoiceDialog().findViewById(R.id.choice_dialog_positive));
        assertTrue(prefs().getNotificationsData().hasCategories());

        // The audio intro comes before the push prompt that is due from the 8th open.
        prefs().setShowAudioIntro(true);
        startApp();
        assertTrue(app.startNext() instanceof AudioIntroActivity);
        assertNull(materialDialog());

        prefs().setShowAudioIntro(false);
        startApp();
        MaterialDialog push = materialDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_permission_needed_dialog_title), title(push));
        push.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(Integer.valueOf(prefs().getAppOpensCount() + 7), prefs().getAppOpensCountForPushPermissionDialog());

        // Over the limit of 3 tags: the limit dialog leads to my topics.
        prefs().getNotificationsData().addTopic("101", 20);
        startApp();
        MaterialDialog limit = materialDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notif_limit_dialog_title), title(limit));
        limit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.startNext() instanceof NotificationTopicsActivity);
    }
}
