/*
 * Fetches a YouTube video's title through YoutubeServiceCaller, stores it in Realm as a
 * YoutubeVideo item, and posts a YoutubeResponse to the main thread. loadYoutubeVideo passes the
 * video id and URL as intent extras, initParams reads them back into fields, and handleLoad makes
 * the request with them.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.YoutubeServiceCaller;
import com.zenririx.android.minutapominute.models.YoutubeVideo;

import retrofit2.Response;

public class YoutubeVideoTitleService extends BaseIntentService<YoutubeVideoTitleService.YoutubeResponse> {

    private static final String PARAM_YOUTUBE_VIDEO_ID = "PARAM_YOUTUBE_VIDEO_ID";
    private static final String PARAM_YOUTUBE_VIDEO_URL = "PARAM_YOUTUBE_VIDEO_URL";

    private String youtubeVideoId;
    private String youtubeUrl;

    public YoutubeVideoTitleService() {

        super("YoutubeVideoTitleService", YoutubeResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

        youtubeVideoId = intent.getStringExtra(PARAM_YOUTUBE_VIDEO_ID);
        youtubeUrl = intent.getStringExtra(PARAM_YOUTUBE_VIDEO_URL);
    }

    @Override
    public void handleLoad() throws Exception {

        YoutubeServiceCaller youtubeServiceCaller = BaseApplication.getInstance().getRestAdapters().getYoutubeRestAdapter().create(YoutubeServiceCaller.class);

        if (youtubeUrl.startsWith("https://youtube.com/shorts/")) {
            youtubeUrl = "https://www.youtube.com/watch?v=" + youtubeVideoId;
        }
        Response<YoutubeVideo> videoResponse = youtubeServiceCaller.getVideo(youtubeUrl).execute();
        if (videoResponse.isSuccessful()) {

            YoutubeResponse response = new YoutubeResponse();

            YoutubeVideo youtubeVideo = videoResponse.body();
            // A successful response without a title still posts a response, but it is not marked
            // ok and nothing is stored.
            if (youtubeVideo != null && !TextUtils.isEmpty(youtubeVideo.getTitle())) {

                getRealm().beginTransaction();
                YoutubeVideo.createYoutubeItem(getRealm(), youtubeUrl, youtubeVideoId, youtubeVideo.getTitle());
                getRealm().commitTransaction();
                response.setStatusOk();
            }

            BaseApplication.postOnMain(response);
        } else {

            // An unsuccessful response goes to handleServerError instead of being posted here.
            handleServerError(videoResponse);
        }
    }

    @Override
    public YoutubeResponse getResponseObject(Exception e) {
        return new YoutubeResponse(e);
    }

    @Override
    public void modifyResponseObject(YoutubeResponse youtubeResponse) {

    }

    // ---- service start ---- //

    public static void loadYoutubeVideo(Context context, String youtubeVideoId, String youtubeVideoUrl) {
        // If starting the service throws, the exception is ignored and no title is loaded.
        try {
            Intent intent = new Intent(context, YoutubeVideoTitleService.class);
            intent.putExtra(PARAM_YOUTUBE_VIDEO_ID, youtubeVideoId);
            intent.putExtra(PARAM_YOUTUBE_VIDEO_URL, youtubeVideoUrl);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    // ---- service response object ( for main thread ) ---- //

    public class YoutubeResponse extends BaseResponse {

        public YoutubeResponse(Exception e) {
            super(e);
        }

        public YoutubeResponse() {

        }
    }
}
