/*
 * Checks the topic notification-level picker in two states. Logged out, a follow picked on a topic
 * screen is stored in shared preferences and as a OneSignal tag but is not sent to the server, and
 * declined push permission leads to the system notification settings. Logged in, picks on the
 * topics screen change the server's follows and the row's shown value, and the delete option
 * removes the topic both on the server and locally. pick opens the dialog, chooses an option and
 * saves it, and value reads a topic row found by its tag.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.*;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationTypePickerDialogTest {

    private static final String EMAIL = "jana.novakova@example.sk";

    @Rule
    public AppRule app = new AppRule();

    /**
     * Per-topic levels as shared preferences store them locally.
     */
    private static NotificationData notifications() {
        return BaseApplication.getInstance().getSharedPrefsData().getNotificationsData();
    }

    /** Opens the picker from the view and saves the option. */
    private void pick(Activity activity, android.view.View opener, int option) {
        tap(opener);
        tap(activity.findViewById(option));
        tap(activity.findViewById(R.id.dialogNotifSave));
        app.settle();
    }

    private static String value(Activity screen, String topicId) {
        // Topic rows are tagged with their topic id; an id with no row makes findViewWithTag
        // return null, and the chain throws.
        return ((TextView) screen.findViewById(R.id.topicsHolder).findViewWithTag(topicId).findViewById(R.id.topicValue)).getText().toString();
    }

    @Test
    public void loggedOutFollowFromTheTopicBarIsKeptLocallyAndAsksForPushPermission() throws Exception {
        MainActivity topic = app.start(MainActivity.class, MainActivity.getIntentForTopic(BaseApplication.getInstance(), "103", null, "Inflácia", false));
        // Idles 500 ms so that the topic screen's delayed work has run before its bar is tapped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        pick(topic, topic.findViewById(R.id.stickyNotificationsPaddingHolder), R.id.dialogNotifValueAll);
        // The all option stores level 30 for topic 103.
        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("103"));
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(t -> tags[0] = t);
        // The same level reaches the push tags as the string 30 under tag:103, while the server
        // would key it as tag.103 and has no such entry.
        assertEquals("30", tags[0].getString("tag:103"));
        assertFalse(app.server.follows(EMAIL).containsKey("tag.103"));

        // The device declined push: the dialog leads to the app's notification settings.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(topic).getNextStartedActivity().getAction());
    }

    @Test
    public void loggedInChangesGoToTheServerAndTheRowShowsTheResult() {
        // Logs in against the fake server with the test password.
        LoginWithPassService.login(BaseApplication.getInstance(), EMAIL, "Heslo123");
        app.settle();
        // Push permission is granted so that saving raises no permission dialog, which the null
        // latest dialog below confirms.
        OneSignal.setNotificationPermission(true);
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_notifications_topics));
        Activity screen = app.startNext();
        // The server's follows, synced on the home screen.
        assertEquals(screen.getString(R.string.notifications_value_on_all), value(screen, "101"));
        assertEquals(screen.getString(R.string.notifications_value_only_important), value(screen, "104"));

        // 106 is recommended: following it moves it among the followed topics.
        pick(screen, screen.findViewById(R.id.topicsHolder).findViewWithTag("106"), R.id.dialogNotifValueOnlyImportant);
        // Only important is stored on the server as 20.
        assertEquals("20", app.server.follows(EMAIL).get("tag.106"));
        assertEquals(screen.getString(R.string.notifications_value_only_important), value(screen, "106"));
        assertNull(ShadowDialog.getLatestDialog());

        pick(screen, screen.findViewById(R.id.topicsHolder).findViewWithTag("106"), R.id.dialogNotifValueDelete);
        assertFalse(app.server.follows(EMAIL).containsKey("tag.106"));
        // Deleting also removes the local level, so the getter returns null.
        assertNull(notifications().getTopicNotificationValue("106"));
    }
}
