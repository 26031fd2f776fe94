/*
 * Picks one of three follows-API calls from the action in the start intent. Every call sends the
 * logged user's bearer token and the topic id with the "tag." prefix. When the answer body reports
 * isOk, it updates NotificationsData and the followed-topic history in SharedPrefsData. That body
 * is the FollowResponse posted to the main thread, after modifyResponseObject stamps the topic id
 * and action. Failures get the same stamps through getResponseObject. A successful HTTP answer
 * whose body is not ok is still posted, but local data stays unchanged.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.FollowsCaller;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import retrofit2.Response;

/**
 * Sends a logged user's follow, unfollow or delete of a topic to the server and, once it agrees,
 * stores the same change locally. Level 0 on the server is an unfollowed topic kept in the
 * history, as TopicFollowsSyncService reads it.
 */
public class TopicFollowUnfollowService extends BaseIntentService<TopicFollowUnfollowService.FollowResponse> {

    private static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    private static final String PARAM_ACTION = "PARAM_ACTION";
    private static final String PARAM_VALUE = "PARAM_VALUE";

    /**
     * The server names topics as this prefix plus the id; topic "42" becomes "tag.42".
     */
    private static final String TAG_PREFIX = "tag.";
    private static final int LEVEL_UNFOLLOWED = 0;

    private String mTopicId;
    private NotificationTypePickerDialog.Action mAction;
    /**
     * Null when startFollowService got no value; only FOLLOW sends it.
     */
    private Integer mValue;

    public TopicFollowUnfollowService() {
        super("TopicFollowUnfollowService", FollowResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mTopicId = intent.getStringExtra(PARAM_TOPIC_ID);
        // The extra must name a constant of NotificationTypePickerDialog.Action; valueOf throws on
        // an unknown or null name.
        mAction = NotificationTypePickerDialog.Action.valueOf(intent.getStringExtra(PARAM_ACTION));
        // hasExtra tells an absent value from 0, which getIntExtra alone would return as its
        // default.
        mValue = intent.hasExtra(PARAM_VALUE) ? intent.getIntExtra(PARAM_VALUE, 0) : null;
    }

    @Override
    public void handleLoad() throws Exception {
        FollowsCaller caller = BaseApplication.getInstance().getRestAdapters().getFollowRestAdapter().create(FollowsCaller.class);
        // getLoggedUser() is dereferenced directly, so this path expects a logged-in user.
        String authorization = NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token;

        Response<FollowResponse> response;
        if (mAction == NotificationTypePickerDialog.Action.FOLLOW) {
            // The level travels as a string; a value of 2 is sent as "2".
            response = caller.follow(authorization, "" + mValue, TAG_PREFIX + mTopicId, "mpmapp").execute();
        } else if (mAction == NotificationTypePickerDialog.Action.UNFOLLOW) {
            // UNFOLLOW uses the follow endpoint with level 0, so the server keeps the topic in the
            // history, while the last branch removes it through unfollow.
            response = caller.follow(authorization, "" + LEVEL_UNFOLLOWED, TAG_PREFIX + mTopicId, "mpmapp").execute();
        } else {
            // Any action other than FOLLOW or UNFOLLOW ends up here.
            response = caller.unfollow(authorization, TAG_PREFIX + mTopicId, "mpmapp").execute();
        }

        if (response.isSuccessful()) {
            // The parsed body is itself the answer object posted below.
            FollowResponse followObj = response.body();
            if (followObj.isOk()) {
                if (mAction == NotificationTypePickerDialog.Action.FOLLOW) {
                    // Stores the topic with its chosen notification level.
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(mTopicId, mValue);
                } else {
                    // UNFOLLOW and the delete both drop the topic from NotificationsData; they
                    // differ only in how the history changes.
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(mTopicId);
                    if (mAction == NotificationTypePickerDialog.Action.UNFOLLOW) {
                        BaseApplication.getInstance().getSharedPrefsData().addFollowedTopicToHistory(mTopicId);
                    } else {
                        BaseApplication.getInstance().getSharedPrefsData().deleteFollowedTopicFromHistory(mTopicId);
                    }
                }
            }
            // Runs whether or not isOk, so the screen always learns the topic and action.
            modifyResponseObject(followObj);
            BaseApplication.postOnMain(followObj);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public FollowResponse getResponseObject(Exception e) {
        // The screens match the failure to its topic row.
        FollowResponse response = new FollowResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(FollowResponse response) {
        response.topicId = mTopicId;
        response.action = mAction;
    }

    /**
     * Both pickers (ui.NotificationTypePicker and NotificationTypePickerDialog) call this with
     * their own Action enum of the same names; the name carries it over.
     */
    public static void startFollowService(Context context, String topicId, Enum<?> action, Integer value) {
        try {
            Intent intent = new Intent(context, TopicFollowUnfollowService.class);
            intent.putExtra(PARAM_TOPIC_ID, topicId);
            // Only the constant's name is sent; initParams maps it back with valueOf on
            // NotificationTypePickerDialog.Action.
            intent.putExtra(PARAM_ACTION, action.name());
            // A null value leaves the extra out, which initParams reads back as null.
            if (value != null) {
                intent.putExtra(PARAM_VALUE, value.intValue());
            }
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class FollowResponse extends BaseResponse {

        // Set by the service, not read from the answer.
        private transient String topicId;
        private transient NotificationTypePickerDialog.Action action;

        public FollowResponse(Exception e) {
            super(e);
        }

        public String getTopicId() {
            return topicId;
        }

        public NotificationTypePickerDialog.Action getAction() {
            return action;
        }
    }
}
