/*
 * Calls the timeline endpoint page after page, starting after the given last id. Each page's posts
 * are saved to Realm in their own transaction. It stops once queueSize ids are collected, the
 * server reports no more, or a page comes back empty. The ids are then cut to queueSize and posted
 * in a NextAudioPageResponse tagged with the screen id. It reuses MpmTimelineService's savePosts
 * and has_more key, so both read pages the same way. A page that is not successful ends the load
 * through handleServerError and posts no success answer, while pages already committed stay in
 * Realm.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Loads the posts after the last queued one of the playing timeline, until a whole audio queue
 * (SharedPrefsData.getAudioQueCount) of posts is together or the timeline ends. MainActivity keeps
 * those with audio.
 */
public class NextAudioPageService extends BaseIntentService<NextAudioPageService.NextAudioPageResponse> {

    /**
     * Same strings as MpmTimelineService's keys, but read only from this service's intents.
     */
    private static final String PARAM_SCREEN_ID = "PARAM_SCREEN_ID";
    private static final String PARAM_LAST_ITEM_ID = "PARAM_LAST_ITEM_ID";
    private static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    private static final String PARAM_CATEGORY_ID = "PARAM_CATEGORY_ID";
    private static final String PARAM_EXCLUDED_CATEGORIES = "PARAM_EXCLUDED_CATEGORIES";
    private static final String PARAM_ONLY_IMPORTANT = "PARAM_ONLY_IMPORTANT";

    private String mScreenId;
    private String mLastItemId;
    private String mTopicId;
    private String mCategoryId;
    private String mExcludedCategories;
    private boolean mOnlyImportant;

    public NextAudioPageService() {
        super("NextAudioPageService", NextAudioPageResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mScreenId = intent.getStringExtra(PARAM_SCREEN_ID);
        mLastItemId = intent.getStringExtra(PARAM_LAST_ITEM_ID);
        mTopicId = intent.getStringExtra(PARAM_TOPIC_ID);
        mCategoryId = intent.getStringExtra(PARAM_CATEGORY_ID);
        mExcludedCategories = intent.getStringExtra(PARAM_EXCLUDED_CATEGORIES);
        mOnlyImportant = intent.getBooleanExtra(PARAM_ONLY_IMPORTANT, false);
    }

    @Override
    public void handleLoad() throws Exception {
        MpmServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);
        // Target number of ids; with zero or less the loop never runs and an empty list is posted.
        int queueSize = BaseApplication.getInstance().getSharedPrefsData().getAudioQueCount();

        ArrayList<String> itemIds = new ArrayList<>();
        // Local cursor advanced page by page, so mLastItemId keeps the value that was sent.
        String lastItemId = mLastItemId;
        boolean hasMore = true;
        while (hasMore && itemIds.size() < queueSize) {
            // The topic slug is always null here; a topic is named only by id.
            Response<JsonObject> response = caller.getTimeline(lastItemId, mTopicId, null, mCategoryId, mExcludedCategories, mOnlyImportant).execute();
            if (!response.isSuccessful()) {
                handleServerError(response);
                return;
            }
            JSONObject json = getJSONObjectResponse(response);

            // Each page commits on its own, so earlier pages stay saved if a later request fails.
            getRealm().beginTransaction();
            List<String> pageIds = MpmTimelineService.savePosts(json, getRealm());
            getRealm().commitTransaction();

            itemIds.addAll(pageIds);
            // An empty page ends the loop even if has_more is true; otherwise the cursor would not
            // move and the same request would repeat.
            hasMore = json.optBoolean(MpmTimelineService.JSON_HAS_MORE, false) && !pageIds.isEmpty();
            if (!pageIds.isEmpty()) {
                // The next request continues after the last id of this page.
                lastItemId = pageIds.get(pageIds.size() - 1);
            }
        }

        NextAudioPageResponse responseObject = new NextAudioPageResponse();
        // Trims the overshoot of the last page. Example: queueSize 10 with pages of 8 and 8 gives
        // 16 ids; the loop ends because 16 is not below 10, and the answer keeps the first 10. The
        // copy is needed because subList is only a view of itemIds.
        responseObject.itemIds = new ArrayList<>(itemIds.subList(0, Math.min(queueSize, itemIds.size())));
        responseObject.setStatusOk();
        modifyResponseObject(responseObject);
        BaseApplication.postOnMain(responseObject);
    }

    @Override
    public NextAudioPageResponse getResponseObject(Exception e) {
        // Failure answers are stamped with the screen id too.
        NextAudioPageResponse response = new NextAudioPageResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(NextAudioPageResponse response) {
        // MainActivity plays the page only on the screen that asked for it.
        response.screenId = mScreenId;
    }

    /**
     * The timeline is named as MpmTimelineService names it: a topic, a category, or neither (the
     * main timeline, without the excluded categories), each optionally only important.
     */
    public static void loadNextPage(Context context, String screenId, String lastItemId, String topicId, String categoryId, String excludedCategories, boolean onlyImportant) {
        // Exceptions from starting the service are swallowed, so a failed start sends no answer.
        try {
            Intent intent = new Intent(context, NextAudioPageService.class);
            intent.putExtra(PARAM_SCREEN_ID, screenId);
            intent.putExtra(PARAM_LAST_ITEM_ID, lastItemId);
            intent.putExtra(PARAM_TOPIC_ID, topicId);
            intent.putExtra(PARAM_CATEGORY_ID, categoryId);
            intent.putExtra(PARAM_EXCLUDED_CATEGORIES, excludedCategories);
            intent.putExtra(PARAM_ONLY_IMPORTANT, onlyImportant);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class NextAudioPageResponse extends BaseResponse {

        public String screenId;
        /**
         * Starts empty, so a failure answer has an empty list rather than null.
         */
        public List<String> itemIds = new ArrayList<>();

        public NextAudioPageResponse(Exception e) {
            super(e);
        }

        public NextAudioPageResponse() {
        }
    }
}
