/*
 * Fetches one timeline page for the filters packed into the start intent, then saves its posts,
 * the asked topic or category and the header topics to Realm in a single transaction. It then
 * posts an MpmTimelineResponse holding a LoadedData to the main thread. startMpmTimelineService
 * writes the extras, initParams copies them into the fields, and handleLoad sends them to
 * getTimeline. modifyResponseObject copies the screen id, last id and load flags onto both success
 * and failure answers. savePosts is static and package-visible, so NextAudioPageService reuses it
 * inside its own transactions.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.MpmStickyItem;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Loads one page of a timeline (MainActivity): the first page, a refresh (no last id) or the page
 * after lastItemId. Posts go to Realm; the answer lists their ids newest first.
 */
public class MpmTimelineService extends BaseIntentService<MpmTimelineService.MpmTimelineResponse> {

    /**
     * Each key is written in startMpmTimelineService and read in initParams under the same name.
     */
    private static final String PARAM_SCREEN_ID = "PARAM_SCREEN_ID";
    private static final String PARAM_IS_FIRST_LOAD = "PARAM_IS_FIRST_LOAD";
    private static final String PARAM_LAST_ITEM_ID = "PARAM_LAST_ITEM_ID";
    private static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    private static final String PARAM_TOPIC_SLUG = "PARAM_TOPIC_SLUG";
    private static final String PARAM_CATEGORY_ID = "PARAM_CATEGORY_ID";
    private static final String PARAM_EXCLUDED_CATEGORIES = "PARAM_EXCLUDED_CATEGORIES";
    private static final String PARAM_ONLY_IMPORTANT = "PARAM_ONLY_IMPORTANT";

    /**
     * Package-visible so NextAudioPageService reads pages with the same keys.
     */
    static final String JSON_POSTS = "posts";
    static final String JSON_HAS_MORE = "has_more";
    private static final String JSON_META = "meta";
    private static final String JSON_STICKY = "sticky";
    private static final String JSON_TOPICS = "topics";

    private String mScreenId;
    private boolean mIsFirstLoad;
    private String mLastItemId;
    private String mTopicId;
    private String mTopicSlug;
    private String mCategoryId;
    private String mExcludedCategories;
    private boolean mOnlyImportant;

    public MpmTimelineService() {
        super("MpmTimelineService", MpmTimelineResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mScreenId = intent.getStringExtra(PARAM_SCREEN_ID);
        // Defaults to true, so an intent without this extra counts as a first load.
        mIsFirstLoad = intent.getBooleanExtra(PARAM_IS_FIRST_LOAD, true);
        mLastItemId = intent.getStringExtra(PARAM_LAST_ITEM_ID);
        mTopicId = intent.getStringExtra(PARAM_TOPIC_ID);
        mTopicSlug = intent.getStringExtra(PARAM_TOPIC_SLUG);
        mCategoryId = intent.getStringExtra(PARAM_CATEGORY_ID);
        mExcludedCategories = intent.getStringExtra(PARAM_EXCLUDED_CATEGORIES);
        mOnlyImportant = intent.getBooleanExtra(PARAM_ONLY_IMPORTANT, false);
    }

    @Override
    public void handleLoad() throws Exception {
        // Blocking request; a null mLastItemId asks for the newest page rather than a following
        // one.
        Response<JsonObject> response = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class)
                .getTimeline(mLastItemId, mTopicId, mTopicSlug, mCategoryId, mExcludedCategories, mOnlyImportant).execute();

        if (response.isSuccessful()) {
            JSONObject json = getJSONObjectResponse(response);
            LoadedData loadedData = new LoadedData();

            getRealm().beginTransaction();
            // Runs inside the transaction because savePosts writes Realm objects.
            loadedData.itemIds = savePosts(json, getRealm());
            // The asked topic or category; a topic opened by its slug is stored under its id.
            if (json.has(JSON_META)) {
                // The type follows the request: a null or empty mCategoryId stores the meta as
                // TYPE_TAG, otherwise as TYPE_CATEGORY. Example: categoryId "5" gives
                // TYPE_CATEGORY; topicId "8" with no category gives TYPE_TAG.
                AuthorTagCategory meta = AuthorTagCategory.parseJsonResponseAndSaveToRealm(json.getJSONObject(JSON_META), getRealm(), TextUtils.isEmpty(mCategoryId) ? AuthorTagCategory.TYPE_TAG : AuthorTagCategory.TYPE_CATEGORY);
                // title stays null when the answer has no meta.
                loadedData.title = meta.getName();
            }
            // The topics the sticky header names, so its chips find them in Realm.
            JSONArray topics = json.optJSONArray(JSON_TOPICS);
            // The null check sits in the loop condition, so a missing topics array means no
            // iterations.
            for (int i = 0; topics != null && i < topics.length(); i++) {
                AuthorTagCategory.parseJsonResponseAndSaveToRealm(topics.getJSONObject(i), getRealm(), AuthorTagCategory.TYPE_TAG);
            }
            getRealm().commitTransaction();
            // Built after the commit because it is not a Realm object; optJSONObject passes null
            // when the answer has no sticky block.
            loadedData.stickyItem = MpmStickyItem.fromJson(json.optJSONObject(JSON_STICKY));

            // A missing has_more reads as false, so allItemsLoaded becomes true and the timeline
            // counts as fully loaded.
            loadedData.allItemsLoaded = !json.optBoolean(JSON_HAS_MORE, false);

            MpmTimelineResponse responseObject = new MpmTimelineResponse();
            responseObject.loadedData = loadedData;
            responseObject.setStatusOk();
            modifyResponseObject(responseObject);
            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    /**
     * Stores the page's posts (inside the caller's transaction) and returns their ids in order.
     */
    static ArrayList<String> savePosts(JSONObject json, Realm realm) throws JSONException {
        ArrayList<String> ids = new ArrayList<>();
        // getJSONArray throws JSONException when posts is missing, unlike the opt calls in
        // handleLoad, so a page without that key fails the whole load.
        JSONArray posts = json.getJSONArray(JSON_POSTS);
        for (int i = 0; i < posts.length(); i++) {
            // Takes the id from the object the parser saved, keeping the server's array order.
            ids.add(Post.parseJsonResponseAndSaveToRealm(posts.getJSONObject(i), realm).getId());
        }
        return ids;
    }

    @Override
    public MpmTimelineResponse getResponseObject(Exception e) {
        // MainActivity handles only answers carrying its screen id, failures included.
        MpmTimelineResponse response = new MpmTimelineResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(MpmTimelineResponse response) {
        // Called for success and failure answers alike, so both carry the request's identity.
        response.screenId = mScreenId;
        response.lastItemId = mLastItemId;
        // A non-null last id means a following page was asked for; the first page and a refresh
        // both send null. Example: lastItemId "123" gives true, null gives false.
        response.wasLoadingMoreItems = mLastItemId != null;
        // Independent of lastItemId: a refresh has wasFirstLoad false and wasLoadingMoreItems
        // false.
        response.wasFirstLoad = mIsFirstLoad;
    }

    /**
     * Exceptions from starting the service are swallowed; no answer is posted then.
     */
    public static void startMpmTimelineService(Context context, String screenId, boolean isFirstLoad, String lastItemId, String topicId, String topicSlug, String categoryId, String excludedCategories, boolean onlyImportant) {
        try {
            Intent intent = new Intent(context, MpmTimelineService.class);
            intent.putExtra(PARAM_SCREEN_ID, screenId);
            intent.putExtra(PARAM_IS_FIRST_LOAD, isFirstLoad);
            intent.putExtra(PARAM_LAST_ITEM_ID, lastItemId);
            intent.putExtra(PARAM_TOPIC_ID, topicId);
            intent.putExtra(PARAM_TOPIC_SLUG, topicSlug);
            intent.putExtra(PARAM_CATEGORY_ID, categoryId);
            intent.putExtra(PARAM_EXCLUDED_CATEGORIES, excludedCategories);
            intent.putExtra(PARAM_ONLY_IMPORTANT, onlyImportant);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class MpmTimelineResponse extends BaseResponse {

        public String screenId;
        public String lastItemId;
        public boolean wasLoadingMoreItems;
        public boolean wasFirstLoad;
        /**
         * Set only on success; failure answers leave it null.
         */
        public LoadedData loadedData;

        public MpmTimelineResponse(Exception e) {
            super(e);
        }

        public MpmTimelineResponse() {
        }
    }

    public static class LoadedData {

        public boolean allItemsLoaded;
        /**
         * Starts empty; on success handleLoad replaces it with the list savePosts returns.
         */
        public ArrayList<String> itemIds = new ArrayList<>();
        // Name of the asked topic or category, for the screen title.
        public String title;
        public MpmStickyItem stickyItem;
    }
}
