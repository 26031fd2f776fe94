package com.zenririx.android.minutapominute.onesignal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;

import org.json.JSONObject;

/**
 * Opens the screen a tapped push notification points at. Its additional data names a post
 * ("post_id"), a topic ("topic_id", with an optional "title") or a live ("live_id"); a
 * notification without any of them opens the home timeline. Every screen opened here is marked as
 * opened from a notification and goes back to the home timeline.
 */
public class OneSignalNotificationOpener implements OneSignal.OSNotificationOpenedHandler {

    static final String DATA_POST_ID = "post_id";
    static final String DATA_TOPIC_ID = "topic_id";
    static final String DATA_TOPIC_TITLE = "title";
    static final String DATA_LIVE_ID = "live_id";

    private final Context mContext;

    public OneSignalNotificationOpener(Context context) {
        // The application context: the handler lives as long as the process.
        mContext = context.getApplicationContext();
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        Intent intent = getIntent(mContext, data);
        // Started from outside any activity, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * The post wins over the topic and the topic over the live when the data names several.
     */
    static Intent getIntent(Context context, JSONObject data) {
        String postId = getString(data, DATA_POST_ID);
        String topicId = getString(data, DATA_TOPIC_ID);
        String liveId = getString(data, DATA_LIVE_ID);

        if (!TextUtils.isEmpty(postId)) {
            // This intent already carries the notification mark.
            return NewMpmDetailActivity.getIntentForNotification(context, postId);
        }

        Intent intent;
        if (!TextUtils.isEmpty(topicId)) {
            intent = MainActivity.getIntentForTopic(context, topicId, null, getString(data, DATA_TOPIC_TITLE), true);
        } else if (!TextUtils.isEmpty(liveId)) {
            intent = LiveActivity.getIntentToLoadLive(context, liveId, true);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        BaseActivity.addOpenedFromNotificationToIntent(intent, true);
        return intent;
    }

    private static String getString(JSONObject data, String key) {
        if (data == null || data.isNull(key)) {
            return null;
        }
        return data.optString(key, null);
    }
}
