/*
 * Each test passes a push payload to OneSignal.openNotification and checks the activity that
 * opens. open() takes the next started activity from the app rule and requires it to be a
 * BaseActivity marked as opened from a notification; the cast throws if it is not. Payloads with
 * post_id, topic_id or live_id lead to the post detail, the topic timeline or the live screen, and
 * an empty payload leads to the main screen.
 */
package com.zenririx.android.minutapominute.onesignal;

import static org.junit.Assert.*;

import android.app.Activity;

import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.*;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationOpenerTest {

    @Rule
    public AppRule app = new AppRule();

    private Activity open(String json) throws Exception {
        OneSignal.openNotification(new JSONObject(json));
        Activity activity = app.startNext();
        assertTrue(((BaseActivity) activity).isOpenedFromNotification());
        return activity;
    }

    @Test
    public void anOpenedPushOpensItsPostTopicOrLive() throws Exception {
        NewMpmDetailActivity post = (NewMpmDetailActivity) open("{\"post_id\":\"1022\"}");
        assertEquals("1022", post.getIntent().getStringExtra("PARAMETER_MPM_ID"));

        MainActivity topic = (MainActivity) open("{\"topic_id\":\"101\",\"title\":\"Prezidentské voľby 2024\"}");
        assertEquals("101", topic.getTopicId());

        assertTrue(open("{\"live_id\":\"201\"}") instanceof LiveActivity);
        assertTrue(open("{}") instanceof MainActivity);
    }
}
