/*
 * Collects the tag topics a device follows and posts their ids to the main thread as a
 * TopicsResponse. handleLoad reads topic ids from the push tags returned by OneSignal.getTags,
 * merges them with the historical followed topics kept in shared preferences, and resolves each id
 * against the tag records stored in Realm. When every id is already stored, the resolved object
 * ids are posted straight away. Otherwise loadTopics fetches the missing topics one by one through
 * loadTopic and, unless a server error occurred, replaces the followed-topics history with the
 * resulting list. Callers start the work through getTopics.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Response;

public class NotificationsTopicsService extends BaseIntentService<NotificationsTopicsService.TopicsResponse> {

    public NotificationsTopicsService() {

        super("NotificationsTopicsService", TopicsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
    }

    @Override
    public void handleLoad() throws Exception {

        // All the work happens inside this tags callback, and handleLoad itself posts nothing.
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                List<String> tempTopicIds = getTopicIdsFromOnesignal(tags);
                Set<String> historicalFollowedTopics = BaseApplication.getInstance().getSharedPrefsData().getHistoricalFollowedTopics();

                ArrayList<String> topicListIds = new ArrayList<>();

                boolean hasTopicMissingInRealm = false;
                // This Realm instance is shared by loadTopics and loadTopic and closed at the end
                // of the callback, after either branch has finished, including the early return in
                // loadTopics.
                Realm realm = Realm.getDefaultInstance();
                for (String tempTopicId : tempTopicIds) {

                    AuthorTagCategory authorTagCategory = AuthorTagCategory.find(realm, tempTopicId, AuthorTagCategory.TYPE_TAG);
                    if (authorTagCategory != null) {

                        topicListIds.add(authorTagCategory.getObjectId());
                    } else {

                        hasTopicMissingInRealm = true;
                    }
                }
                // Historical ids add only object ids not already collected, so an id that is both
                // tagged and in the history appears once.
                for (String tempTopicId : historicalFollowedTopics) {

                    AuthorTagCategory authorTagCategory = AuthorTagCategory.find(realm, tempTopicId, AuthorTagCategory.TYPE_TAG);
                    if (authorTagCategory != null) {

                        if (!topicListIds.contains(authorTagCategory.getObjectId())) {
                            topicListIds.add(authorTagCategory.getObjectId());
                        }
                    } else {

                        hasTopicMissingInRealm = true;
                    }
                }

                // A single unknown id sends the whole merged set through loadTopics, which
                // re-checks every id and not just the missing ones.
                if (!hasTopicMissingInRealm) {

                    handleSuccessResponse(topicListIds);
                } else {

                    // The set drops ids found in both sources, e.g. tags {a, b} and history {b, c}
                    // give three ids to check.
                    Set<String> topicsToCheck = new HashSet<>(tempTopicIds);
                    topicsToCheck.addAll(historicalFollowedTopics);

                    loadTopics(realm, topicsToCheck);
                }
                realm.close();
            }
        });
    }

    @Override
    public void modifyResponseObject(TopicsResponse responseObject) {
    }

    @Override
    public TopicsResponse getResponseObject(Exception e) {

        return new TopicsResponse(e);
    }

    /**
     * Keeps only keys starting with "tag:" and strips that text, so "tag:42" gives "42",
     * "tag:null" is dropped and keys without the prefix are ignored. Tag values are not read, and
     * null tags give an empty list.
     */
    public static List<String> getTopicIdsFromOnesignal(JSONObject tags) {

        List<String> topicListIds = new ArrayList<>();
        if (tags != null) {
            Iterator<String> iterator = tags.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.startsWith("tag:")) {
                    key = key.replace("tag:", "");
                    if (!key.equals("null")) {
                        topicListIds.add(key);
                    }
                }
            }
        }
        return topicListIds;
    }

    private void loadTopics(Realm realm, Set<String> topicsToCheck) {

        ArrayList<String> topicListIds = new ArrayList<>();
        // Any ERROR result keeps this list from overwriting the stored history. NOT_FOUND ids are
        // left out of the list and do not block saving.
        boolean shouldSaveTopicsToHistory = true;
        for (String tempTopicId : topicsToCheck) {

            AuthorTagCategory authorTagCategory = AuthorTagCategory.find(realm, tempTopicId, AuthorTagCategory.TYPE_TAG);
            if (authorTagCategory != null) {

                topicListIds.add(authorTagCategory.getObjectId());
            } else {

                TopicResponseType type = loadTopic(realm, tempTopicId);
                if (type == TopicResponseType.SUCCESS) {

                    // The requested id is added here, not an object id read back from Realm.
                    topicListIds.add(tempTopicId);
                } else if (type == TopicResponseType.NOT_FOUND) {

                    //not needed

                } else if (type == TopicResponseType.ERROR) {

                    shouldSaveTopicsToHistory = false;
                } else {

                    // Only NETWORK_ERROR reaches this branch; it aborts with no history update and
                    // no success post, reporting a network exception instead.
                    notifyAboutException(getNetworkException());
                    return;
                }
            }
        }

        if (shouldSaveTopicsToHistory) {
            BaseApplication.getInstance().getSharedPrefsData().replaceFollowedTopicsHistory(topicListIds);
        }

        handleSuccessResponse(topicListIds);
    }

    /**
     * Fetches one topic with a blocking call, saves its "meta" object into Realm as a tag inside a
     * transaction, and classifies the outcome. An unsuccessful response counts as NOT_FOUND only
     * when the parsed error object reports an unexisting tag; otherwise it counts as ERROR.
     */
    private TopicResponseType loadTopic(Realm realm, String tempTopicNewId) {

        try {
            Response response = BaseApplication
                    .getInstance()
                    .getRestAdapters()
                    .getNewRestAdapter()
                    .create(MpmServiceCaller.class)
                    .getTopic(tempTopicNewId)
                    .execute();
            if (response.isSuccessful()) {

                JSONObject meta = getJSONObjectResponse(response).getJSONObject("meta");

                realm.beginTransaction();
                AuthorTagCategory.parseJsonResponseAndSaveToRealm(meta, realm, AuthorTagCategory.TYPE_TAG);
                realm.commitTransaction();
                return TopicResponseType.SUCCESS;
            } else {

                TopicsResponse errorResponse = getServerErrorObject(response);
                if (errorResponse != null && errorResponse.isUnExistingTag()) {

                    return TopicResponseType.NOT_FOUND;
                }
                return TopicResponseType.ERROR;
            }
        } catch (Exception e) {

            // Cancels a transaction left open when parsing or saving threw, so the shared Realm
            // can be used by the next loop step and then closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            // The exception is a network error when it says so or the device is offline; any other
            // exception is recorded in Crashlytics and reported as ERROR.
            if (BaseResponse.isNetworkError(e) || !NetworkingUtils.isConnected(this)) {

                return TopicResponseType.NETWORK_ERROR;
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            return TopicResponseType.ERROR;
        }
    }

    /**
     * Wraps the ids in a response marked ok and posts it to the main thread.
     */
    private void handleSuccessResponse(ArrayList<String> topicListIds) {
        TopicsResponse response = new TopicsResponse();
        response.mpmTopicIds = topicListIds;
        response.setStatusOk();

        BaseApplication.postOnMain(response);
    }

    private enum TopicResponseType {
        NETWORK_ERROR,
        ERROR,
        SUCCESS,
        NOT_FOUND
    }

    /**
     * If starting the service throws, the exception is swallowed and no load runs.
     */
    public static void getTopics(Context context) {

        try {
            Intent intent = new Intent(context, NotificationsTopicsService.class);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    public static class TopicsResponse extends BaseResponse {

        /**
         * Defaults to an empty list, so getTopics on an error response returns an empty list
         * rather than null.
         */
        private ArrayList<String> mpmTopicIds = new ArrayList<>();

        public TopicsResponse() {

        }

        public TopicsResponse(Exception e) {
            super(e);
        }

        public ArrayList<String> getTopics() {
            return mpmTopicIds;
        }
    }
}
