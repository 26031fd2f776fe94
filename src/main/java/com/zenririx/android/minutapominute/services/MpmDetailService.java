/*
 * Fetches one post by the id given to startMpmService, writes it into Realm and posts a
 * DetailResponse carrying that id to the main thread. startMpmService stores the id as an intent
 * extra. initParams reads it back into mId, which handleLoad and modifyResponseObject both use, so
 * initParams must have run before either of them. An answer that is not successful goes to
 * handleServerError instead of producing a response here.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * Loads one post into Realm for NewMpmDetailActivity.
 */
public class MpmDetailService extends BaseIntentService<MpmDetailService.DetailResponse> {

    /**
     * Extra key written by startMpmService and read by initParams; both must use the same string.
     */
    private static final String PARAM_ID = "PARAM_ID";

    /**
     * Key of the post object in the answer; getJSONObject throws if the key is missing.
     */
    private static final String JSON_POST = "post";

    private String mId;

    public MpmDetailService() {
        super("MpmDetailService", DetailResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mId = intent.getStringExtra(PARAM_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        // Blocking call through execute(); mId is sent as received, even if it is null.
        Response<JsonObject> response = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class).getPost(mId).execute();

        if (response.isSuccessful()) {
            // Parsing writes Realm objects, which needs an open transaction. The commit comes
            // before the answer is posted, so the saved post is already there when the screen
            // reacts.
            getRealm().beginTransaction();
            Post.parseJsonResponseAndSaveToRealm(getJSONObjectResponse(response).getJSONObject(JSON_POST), getRealm());
            getRealm().commitTransaction();

            DetailResponse responseObject = new DetailResponse();
            responseObject.setStatusOk();
            // Stamps the id on the success answer, as getResponseObject does for failures.
            modifyResponseObject(responseObject);
            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public DetailResponse getResponseObject(Exception e) {
        // The screen matches the answer to its post by id, failures included.
        DetailResponse response = new DetailResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(DetailResponse response) {
        response.id = mId;
    }

    /**
     * Any exception from building or starting the intent is swallowed, so the caller gets no sign
     * that nothing was started.
     */
    public static void startMpmService(Context context, String id) {
        try {
            Intent intent = new Intent(context, MpmDetailService.class);
            intent.putExtra(PARAM_ID, id);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class DetailResponse extends BaseResponse {

        /**
         * Filled from mId by modifyResponseObject, not from the server answer.
         */
        public String id;

        public DetailResponse(Exception e) {
            super(e);
        }

        public DetailResponse() {
        }
    }
}
