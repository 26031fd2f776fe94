/*
 * Fetches one live by id from the REST API and stores its "meta" object in Realm as an
 * AuthorTagCategory of type live, inside a single transaction. It then posts a LiveDetailResponse
 * on the main thread. The id comes in as an intent extra set by startMpmService and is kept in
 * mId. modifyResponseObject copies mId into the success response and into the failure one built by
 * getResponseObject. A non-successful HTTP answer is handed to handleServerError.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * Loads one live (an AuthorTagCategory of type "live") into Realm for LiveActivity.
 */
public class LiveDetailService extends BaseIntentService<LiveDetailService.LiveDetailResponse> {

    private static final String PARAM_ID = "PARAM_ID";

    private static final String JSON_META = "meta";

    private String mId;

    public LiveDetailService() {
        super("LiveDetailService", LiveDetailResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mId = intent.getStringExtra(PARAM_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        Response<JsonObject> response = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class).getLive(mId).execute();

        if (response.isSuccessful()) {
            getRealm().beginTransaction();
            // getJSONObject throws JSONException when the body has no "meta" object, and that
            // exception leaves handleLoad, which declares Exception.
            AuthorTagCategory.parseJsonResponseAndSaveToRealm(getJSONObjectResponse(response).getJSONObject(JSON_META), getRealm(), AuthorTagCategory.TYPE_LIVE);
            getRealm().commitTransaction();

            LiveDetailResponse responseObject = new LiveDetailResponse();
            responseObject.setStatusOk();
            modifyResponseObject(responseObject);
            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public LiveDetailResponse getResponseObject(Exception e) {
        // The screen matches the answer to its live by id, failures included.
        LiveDetailResponse response = new LiveDetailResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(LiveDetailResponse response) {
        response.id = mId;
    }

    /**
     * Any exception from building or starting the intent is swallowed, so in that case no
     * LiveDetailResponse is posted at all.
     */
    public static void startMpmService(Context context, String id) {
        try {
            Intent intent = new Intent(context, LiveDetailService.class);
            intent.putExtra(PARAM_ID, id);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class LiveDetailResponse extends BaseResponse {

        /**
         * Holds mId; it is null when the starting intent carried no id extra.
         */
        public String id;

        public LiveDetailResponse(Exception e) {
            super(e);
        }

        public LiveDetailResponse() {
        }
    }
}
