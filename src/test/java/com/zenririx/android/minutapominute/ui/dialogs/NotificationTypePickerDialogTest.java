package com.zenririx.android.minutapominute.ui.dialogs;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationTypePickerDialogTest {

    @Rule
    public AppRule app = new AppRule();

    private static NotificationData notifications() {
        return BaseApplication.getInstance().getSharedPrefsData().getNotificationsData();
    }

    private void pick(Activity activity, int option) {
        tap(activity.findViewById(option));
        tap(activity.findViewById(R.id.dialogNotifSave));
        app.settle();
    }

    private static View row(Activity activity, String topicId) {
        return activity.findViewById(R.id.topicsHolder).findViewWithTag(topicId);
    }

    @Test
    public void loggedOutFollowFromTheTopicBarIsKeptLocallyAndAsksForPushPermission() throws Exception {
        MainActivity topic = app.start(MainActivity.class,
                MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), "103", null, "Inflácia", false));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.stickyNotifications).getVisibility());

        tap(topic.findViewById(R.id.stickyNotificationsPaddingHolder));
        pick(topic, R.id.dialogNotifValueAll);

        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("103"));
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(t -> tags[0] = t);
        assertEquals("30", tags[0].getString("tag:103"));
        assertTrue(app.server.follows("jana.novakova@example.sk").get("tag.103") == null);

        // The device declined push: the dialog leads to the app's notification settings.
        MaterialDialog declined = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(declined.isShowing());
        declined.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(topic).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());

        // After restarting, the follow is still there.
        BaseApplication.getInstance().onCreate();
        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("103"));
    }

    @Test
    public void loggedInChangesGoToTheServerAndTheRowShowsTheResult() {
        DennikUser user = new DennikUser();
        user.id = "1";
        user.email = "jana.novakova@example.sk";
        user.token = "token-jana-1";
        BaseApplication.getInstance().getAppData().saveLoggedUser(user);
        OneSignal.setNotificationPermission(true);

        NotificationTopicsActivity screen = app.start(NotificationTopicsActivity.class);
        // 106 is recommended: following it moves it up among the followed topics.
        tap(row(screen, "106"));
        pick(screen, R.id.dialogNotifValueOnlyImportant);
        assertEquals("20", app.server.follows(user.email).get("tag.106"));
        assertEquals(Integer.valueOf(20), notifications().getTopicNotificationValue("106"));
        View followed = row(screen, "106");
        assertEquals(screen.getString(R.string.notifications_value_only_important),
                ((TextView) followed.findViewById(R.id.topicValue)).getText().toString());
        assertEquals(View.GONE, followed.findViewById(R.id.topicProgress).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        tap(followed.findViewById(R.id.topicClickHolder));
        pick(screen, R.id.dialogNotifValueDelete);
        assertFalse(app.server.follows(user.email).containsKey("tag.106"));
        assertNull(notifications().getTopicNotificationValue("106"));
    }
}
