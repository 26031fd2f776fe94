/*
 * Keeps the locally stored topic notification settings in step with the logged-in user's follows
 * on the server, then periodically drops topics the server no longer knows. For a user not yet
 * synced, handleLoad first runs startFirstSync, which uploads local and historical topics the
 * server lacks. startMainSync then makes local storage match the server: local topics missing
 * remotely are removed, remote follows are added locally with their level, and follows without a
 * level get one uploaded. After a sync that loaded follows, the load timestamp is stored and
 * mFollowsShouldBeLoaded is cleared; loadFollowsIfNeeded reads both to decide when to start the
 * service. removeUnexistingTopicsIfNeeded runs afterwards whether or not a user is logged in.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.FollowsCaller;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Response;

public class TopicFollowsSyncService extends BaseIntentService<TopicFollowsSyncService.TopicSyncResponse> {

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
     */
    public static final int LOAD_INTERVAL = 1000 * 60 * 60 * 24;
    public static final int TOPIC_INVALID_REMOVE_INTERVAL_IN_DAYS = 14;

    public TopicFollowsSyncService() {
        super("TopicFollowsSyncService", TopicSyncResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws Exception {

        FollowsCaller caller = BaseApplication.getInstance().getRestAdapters().getFollowRestAdapter().create(FollowsCaller.class);

        // Starts as an empty response so a logged-out run still posts one; a failed follows load
        // makes it null, and then nothing is posted.
        TopicSyncResponse topicSyncResponse = new TopicSyncResponse();
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {

            if (!BaseApplication.getInstance().getAppData().getLoggedUser().isFirstTopicFollowSyncDone()) {
                // The main sync runs only if the first sync loaded follows. If some first-sync
                // follow calls failed, the flag stays unset and the first sync repeats next run,
                // but the main sync still runs now.
                topicSyncResponse = startFirstSync(caller);
                if (topicSyncResponse != null) {
                    topicSyncResponse = startMainSync(caller);
                }
            } else {
                topicSyncResponse = startMainSync(caller);
            }

            // Login is checked a second time here, after the network calls, before the timestamp
            // is written.
            if (BaseApplication.getInstance().isUserLoggedIn() && topicSyncResponse != null) {
                // This stamp is read by loadFollowsIfNeeded to limit regular syncs to one per
                // LOAD_INTERVAL. A sync that could not load the follows is tried again.
                BaseApplication.getInstance().getAppData().getLoggedUser().setLastFollowsLoadTimestamp(new Date().getTime(), this);
                BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = false;
            }
        }

        // Runs after every sync attempt, whether it succeeded or not and whether or not a user is
        // logged in.
        removeUnexistingTopicsIfNeeded(caller);

        if (topicSyncResponse != null) {
            BaseApplication.postOnMain(topicSyncResponse);
        }
    }

    @Override
    public void modifyResponseObject(TopicSyncResponse responseObject) {

    }

    @Override
    public TopicSyncResponse getResponseObject(Exception e) {

        return new TopicSyncResponse(e);
    }

    /**
     * Sends the logged-in user's bearer token and the "mpmapp" source. An unsuccessful response
     * goes to handleServerError and returns null, which callers read as follows not loaded, while
     * an IOException propagates to the caller.
     */
    private TopicSyncResponse loadFollows(FollowsCaller caller) throws IOException {

        Response<TopicSyncResponse> loadFollowsResponse = caller.getFollows(NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token, "mpmapp").execute();
        if (loadFollowsResponse.isSuccessful()) {

            return loadFollowsResponse.body();
        }

        handleServerError(loadFollowsResponse);
        return null;
    }

    /**
     * Uploads each local and historical topic id that has no matching follow on the server. The
     * return value is the follows list loaded before these uploads, and it is null when that load
     * failed.
     */
    private TopicSyncResponse startFirstSync(FollowsCaller caller) throws IOException {

        Set<String> topicListIds = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getMpmTopicIDs();
        Set<String> historicalFollowedTopics = BaseApplication.getInstance().getSharedPrefsData().getHistoricalFollowedTopics();

        TopicSyncResponse topicSyncResponse = loadFollows(caller);
        if (topicSyncResponse != null) {

            List<String> finalTopicListForFollowing = new ArrayList<>();

            for (String topicId : topicListIds) {
                boolean isInList = false;
                // A match compares the follow topic with "tag." stripped against the local id; the
                // loop keeps running after a match.
                for (Follow follow : topicSyncResponse.follows) {
                    if (follow.getTopicWithoutPrefix().equals(topicId)) {
                        isInList = true;
                    }
                }
                if (!isInList) {
                    finalTopicListForFollowing.add(topicId);
                }
            }
            // An id present both locally and in the history but missing on the server is queued
            // once from each source.
            for (String topicId : historicalFollowedTopics) {
                boolean isInList = false;
                for (Follow follow : topicSyncResponse.follows) {
                    if (follow.getTopicWithoutPrefix().equals(topicId)) {
                        isInList = true;
                    }
                }
                if (!isInList) {
                    finalTopicListForFollowing.add(topicId);
                }
            }

            boolean syncSuccess = true;
            for (String topicId : finalTopicListForFollowing) {
                // A topic with no stored notification value is followed with level 0, sent as the
                // string "0".
                Integer level = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicId);
                if (level == null) {
                    level = 0;
                }
                Log.e("syncTest", "startFirstSync add topic level " + level);
                Response<TopicFollowUnfollowService.FollowResponse> followTopicResponse = caller.follow(NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token, "" + level, Follow.TAG_PREFIX + topicId, "mpmapp").execute();
                // Any unsuccessful follow leaves the first-sync flag unset so the whole first sync
                // is retried next run; follows already sent stay on the server.
                if (!followTopicResponse.isSuccessful()) {
                    syncSuccess = false;
                }
            }
            if (syncSuccess) {

                BaseApplication.getInstance().getAppData().getLoggedUser().saveFirstTopicFollowSyncDone(this);
            }
            return topicSyncResponse;
        }
        return topicSyncResponse;
    }

    private TopicSyncResponse startMainSync(FollowsCaller caller) throws IOException {

        // The server list is treated as authoritative: local entries are removed or overwritten to
        // match it.
        Set<String> topicListIds = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getMpmTopicIDs();

        boolean shouldUpdateLevelInTopicsOnline = false;

        TopicSyncResponse topicSyncResponse = loadFollows(caller);
        if (topicSyncResponse != null) {

            List<String> finalTopicListForUnfollowing = new ArrayList<>();
            for (String topicId : topicListIds) {
                boolean isInList = false;
                for (Follow follow : topicSyncResponse.follows) {
                    if (follow.getTopicWithoutPrefix().equals(topicId)) {
                        isInList = true;
                    }
                    // Any follow with a null level sets this flag, but it is checked inside the
                    // loop over local ids, so it is noticed only when at least one local topic id
                    // exists.
                    if (follow.level == null) {
                        shouldUpdateLevelInTopicsOnline = true;
                    }
                }
                if (!isInList) {
                    finalTopicListForUnfollowing.add(topicId);
                }
            }
            Set<String> historicalFollowedTopics = BaseApplication.getInstance().getSharedPrefsData().getHistoricalFollowedTopics();
            for (String topicId : historicalFollowedTopics) {
                boolean isInList = false;
                for (Follow follow : topicSyncResponse.follows) {
                    if (follow.getTopicWithoutPrefix().equals(topicId)) {
                        isInList = true;
                    }
                }
                if (!isInList) {
                    finalTopicListForUnfollowing.add(topicId);
                }
            }
            // Ids missing on the server are removed from both the local notification topics and
            // the history, including ids that were only in the history.
            for (String topicId : finalTopicListForUnfollowing) {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topicId);
                BaseApplication.getInstance().getSharedPrefsData().deleteFollowedTopicFromHistory(topicId);
                Log.e("syncTest", "removeTopic and deleteFollowedTopicFromHistory");
            }

            // A server follow is applied locally unless a local topic with the same id has the
            // same level or the follow has no level. E.g. server "tag.7" at "30" with local 7 at
            // 20 is applied, and local 7 becomes 30.
            List<Follow> finalTopicListForFollowing = new ArrayList<>();
            for (Follow follow : topicSyncResponse.follows) {
                boolean isInList = false;
                for (String topicIdLocalSaved : topicListIds) {
                    if (follow.getTopicWithoutPrefix().equals(topicIdLocalSaved)) {
                        Integer localLevel = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicIdLocalSaved);
                        if (follow.level == null) {
                            isInList = true;
                        } else if (follow.getLevel() == localLevel) {
                            isInList = true;
                        }
                    }
                }
                if (!isInList) {
                    finalTopicListForFollowing.add(follow);
                }
            }
            for (Follow follow : finalTopicListForFollowing) {
                // Any level other than 0, 20 or 30, including -1 for a missing or unparsable
                // value, falls back to 20.
                int level = 20;
                if (follow.getLevel() == 0 || follow.getLevel() == 20 || follow.getLevel() == 30) {
                    try {
                        level = follow.getLevel();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // Level 0 takes the topic out of active notifications but keeps it in the
                // followed-topics history.
                if (level == 0) {
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(follow.getTopicWithoutPrefix());
                    BaseApplication.getInstance().getSharedPrefsData().addFollowedTopicToHistory(follow.getTopicWithoutPrefix());
                    Log.e("syncTest", "add Topic to history");
                } else {
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(follow.getTopicWithoutPrefix(), level);
                    Log.e("syncTest", "add Topic with level " + level);
                }
            }

            // Reloads the follows and uploads the local level for each follow that has none; this
            // runs after the local updates above.
            if (shouldUpdateLevelInTopicsOnline) {
                updateLevelForFollows(caller);
            }
        }
        return topicSyncResponse;
    }

    /**
     * Runs only while connected and when shouldLaunchSyncUnextistingTopicsRemove allows it. The
     * timestamp is written before any request, so a failed run is not repeated early. Each local
     * topic is fetched, found topics are saved to Realm, and ids the server reports as unexisting
     * tags are collected for removal.
     */
    private void removeUnexistingTopicsIfNeeded(FollowsCaller caller) {

        if (NetworkingUtils.isConnected(this)) {
            if (BaseApplication.getInstance().getSharedPrefsData().shouldLaunchSyncUnextistingTopicsRemove()) {

                try {
                    BaseApplication.getInstance().getSharedPrefsData().setSyncUnextistingTopicsRemoveTimestamp(Calendar.getInstance().getTimeInMillis());

                    Set<String> topicListIds = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getMpmTopicIDs();

                    MpmServiceCaller mpmServiceCaller = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);
                    List<String> notExistingTopicIds = new ArrayList<>();
                    for (String tempTopicId : topicListIds) {
                        try {
                            Response response = mpmServiceCaller.getTopic(tempTopicId).execute();
                            if (response.isSuccessful()) {

                                JSONObject meta = getJSONObjectResponse(response).getJSONObject("meta");

                                getRealm().beginTransaction();
                                AuthorTagCategory.parseJsonResponseAndSaveToRealm(meta, getRealm(), AuthorTagCategory.TYPE_TAG);
                                getRealm().commitTransaction();
                            } else {
                                TopicSyncResponse errorResponse = getServerErrorObject(response);
                                if (errorResponse != null && errorResponse.isUnExistingTag()) {
                                    notExistingTopicIds.add(tempTopicId);
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one topic cancels any open transaction and moves on to
                            // the next topic.
                            if (getRealm().isInTransaction()) {
                                getRealm().cancelTransaction();
                            }
                        }
                    }

                    for (String notExistingTopicId : notExistingTopicIds) {
                        // For a logged-in user the topic is removed locally only after the server
                        // confirms the unfollow with an ok body; without a user it is removed at
                        // once.
                        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {

                            Response<TopicFollowUnfollowService.FollowResponse> followResponse = caller.unfollow(NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token, Follow.TAG_PREFIX + notExistingTopicId, "mpmapp").execute();

                            if (followResponse.isSuccessful()) {

                                TopicFollowUnfollowService.FollowResponse response = followResponse.body();
                                if (response != null && response.isOk()) {
                                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(notExistingTopicId);
                                }
                            }
                        } else {
                            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(notExistingTopicId);
                        }
                    }
                } catch (Exception e) {
                    // An exception from an unfollow call ends the remaining removals for this run.
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateLevelForFollows(FollowsCaller caller) throws IOException {

        TopicSyncResponse topicSyncResponse = loadFollows(caller);
        if (topicSyncResponse == null) {
            return;
        }

        for (Follow follow : topicSyncResponse.follows) {
            // Only follows still lacking a level are updated, and the responses to these follow
            // calls are not checked.
            if (follow.level == null) {
                String id = follow.getTopicWithoutPrefix();
                Integer level = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(id);
                caller.follow(NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token, "" + level, Follow.TAG_PREFIX + id, "mpmapp").execute();
            }
        }
    }

    /**
     * Starts a sync when the flag is set, no timestamp is stored, or LOAD_INTERVAL has passed.
     * E.g. a last load 25 hours ago gives 90,000,000 ms, which is at least 86,400,000, so the sync
     * starts.
     */
    public static void loadFollowsIfNeeded(Context context) {

        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {

            Long timestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getLastFollowsLoadTimestamp(context);
            Date now = new Date();
            long nowInMills = now.getTime();
            if (BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded || timestamp == null || nowInMills - timestamp >= LOAD_INTERVAL) {

                forceLoadFollows(context);
            }
        }
    }

    /**
     * Does nothing without a logged-in user, and swallows exceptions from startService.
     */
    public static void forceLoadFollows(Context context) {

        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {

            try {
                Intent intent = new Intent(context, TopicFollowsSyncService.class);
                context.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    public static class TopicSyncResponse extends BaseResponse {

        /**
         * Filled from the body of the getFollows call and read by every sync loop.
         */
        public List<Follow> follows;

        public TopicSyncResponse(Exception e) {
            super(e);
        }

        public TopicSyncResponse() {

        }
    }

    /**
     * One follow record from the server: topic carries the "tag." prefix, and level arrives as a
     * string.
     */
    public class Follow {

        private static final String TAG_PREFIX = "tag.";

        public String created_at;
        public String device_id;
        public String source;
        public String topic;
        public String level;

        /**
         * replace removes every "tag." in the topic, e.g. "tag.15" gives "15".
         */
        public String getTopicWithoutPrefix() {
            return topic.replace(TAG_PREFIX, "");
        }

        /**
         * Returns -1 for a missing or non-numeric level and records parse failures in Crashlytics;
         * e.g. "20" gives 20 and "abc" gives -1.
         */
        public int getLevel() {

            if (level == null) {
                return -1;
            }
            int finalLevel = -1;
            try {
                finalLevel = Integer.valueOf(level);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return finalLevel;
        }
    }
}
