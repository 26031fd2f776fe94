package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.data.Feature;
import com.zenririx.android.minutapominute.data.SetupData;
import com.zenririx.android.minutapominute.data.Tracker;
import com.zenririx.android.minutapominute.data.TrackerListingUrls;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.MpmMenu;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

/**
 * Loads the setup: categories, trending and recommended topics, lives, the web assets of the
 * detail, the settings kept in SharedPrefsData, and the drawer menu. A partial load refreshes
 * only the topic, category and live lists, which change during the day.
 */
public class SetupService extends BaseIntentService<SetupService.SetupServiceResponse> {

    private static final String PARAM_PARTIAL = "PARAM_PARTIAL";

    // Trending topics and lives are refreshed at most every 10 minutes.
    private static final long PARTIAL_LOAD_INTERVAL = 1000 * 60 * 10;

    private static final String JSON_SETUP = "setup";
    private static final String JSON_FEATURE = "feature";
    private static final String JSON_TRACKER = "tracker";
    private static final String JSON_TRACKER_LISTING_URLS = "tracker_listing_urls";
    private static final String JSON_CATEGORIES = "categories";
    private static final String JSON_TRENDING_TOPICS = "trending_topics";
    private static final String JSON_RECOMMENDED_TOPICS = "recommended_topics";
    private static final String JSON_LIVES = "lives";
    private static final String JSON_ASSETS = "assets";
    private static final String JSON_MENU = "menu";

    // The settings objects use the same snake_case keys as the rest of the setup.
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    // Time of the last successful load in this process; a new process loads the whole setup first.
    private static long sLastLoadTime;

    private boolean mPartial;

    public SetupService() {
        super("SetupService", SetupServiceResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mPartial = intent.getBooleanExtra(PARAM_PARTIAL, false);
    }

    @Override
    public void handleLoad() throws Exception {
        MpmServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);

        Response<JsonObject> response = caller.getSetup().execute();
        if (!response.isSuccessful()) {
            handleServerError(response);
            return;
        }
        JSONObject json = getJSONObjectResponse(response);

        getRealm().beginTransaction();
        // Topics that left the trending, recommended or live lists lose their order.
        AuthorTagCategory.clearListOrders(getRealm());
        saveMetas(json.optJSONArray(JSON_CATEGORIES), AuthorTagCategory.TYPE_CATEGORY);
        saveMetas(json.optJSONArray(JSON_TRENDING_TOPICS), AuthorTagCategory.TYPE_TAG);
        saveMetas(json.optJSONArray(JSON_RECOMMENDED_TOPICS), AuthorTagCategory.TYPE_TAG);
        saveMetas(json.optJSONArray(JSON_LIVES), AuthorTagCategory.TYPE_LIVE);
        if (!mPartial) {
            JSONArray assets = json.optJSONArray(JSON_ASSETS);
            if (assets != null) {
                // Written before the commit, so a failed file leaves the stored assets as they were.
                for (Asset asset : Asset.updateFromJson(assets, getRealm())) {
                    writeAssetFile(asset);
                }
            }
        }
        getRealm().commitTransaction();

        if (!mPartial) {
            SetupData setupData = json.has(JSON_SETUP) ? GSON.fromJson(json.getJSONObject(JSON_SETUP).toString(), SetupData.class) : new SetupData();
            BaseApplication.getInstance().getSharedPrefsData().saveSetupData(setupData);
            BaseApplication.getInstance().getSharedPrefsData().saveFeature(json.has(JSON_FEATURE) ? GSON.fromJson(json.getJSONObject(JSON_FEATURE).toString(), Feature.class) : null);
            BaseApplication.getInstance().getSharedPrefsData().saveTracker(json.has(JSON_TRACKER) ? GSON.fromJson(json.getJSONObject(JSON_TRACKER).toString(), Tracker.class) : null);
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(json.has(JSON_TRACKER_LISTING_URLS) ? GSON.fromJson(json.getJSONObject(JSON_TRACKER_LISTING_URLS).toString(), TrackerListingUrls.class) : null);

            Response<JsonObject> menuResponse = caller.getMenu().execute();
            if (!menuResponse.isSuccessful()) {
                handleServerError(menuResponse);
                return;
            }
            getRealm().beginTransaction();
            MpmMenu.parseJsonResponseAndSaveToRealm(getJSONObjectResponse(menuResponse).getJSONArray(JSON_MENU), getRealm());
            getRealm().commitTransaction();
            BaseApplication.postOnMain(new SetupMenuLoaded());

            BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded = false;
        }
        sLastLoadTime = System.currentTimeMillis();

        SetupServiceResponse responseObject = new SetupServiceResponse();
        responseObject.setStatusOk();
        BaseApplication.postOnMain(responseObject);
    }

    private void saveMetas(JSONArray metas, String type) throws Exception {
        for (int i = 0; metas != null && i < metas.length(); i++) {
            AuthorTagCategory.parseJsonResponseAndSaveToRealm(metas.getJSONObject(i), getRealm(), type);
        }
    }

    /**
     * The detail's web view loads the assets from the app's files directory by file name.
     */
    private void writeAssetFile(Asset asset) throws IOException {
        File file = new File(getFilesDir(), asset.getFileName());
        try (OutputStream out = new FileOutputStream(file)) {
            if (asset.getContent() != null) {
                out.write(asset.getContent().getBytes(StandardCharsets.UTF_8));
            } else {
                // A plain client: the asset URL is absolute and needs none of the API headers.
                okhttp3.Response download = new OkHttpClient().newCall(new Request.Builder().url(asset.getUrl()).build()).execute();
                try (InputStream in = download.body().byteStream()) {
                    if (!download.isSuccessful()) {
                        throw new IOException("Asset " + asset.getUrl() + " answered " + download.code());
                    }
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    @Override
    public SetupServiceResponse getResponseObject(Exception e) {
        return new SetupServiceResponse(e);
    }

    @Override
    public void modifyResponseObject(SetupServiceResponse responseObject) {
    }

    /**
     * Loads the whole setup once per app process (AppData.mSetupShouldBeLoaded), until it
     * succeeds.
     */
    public static void loadIfNeeded(Context context) {
        if (BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded) {
            start(context, false);
        }
    }

    /**
     * After the whole setup, refreshes the topic and live lists when PARTIAL_LOAD_INTERVAL passed.
     */
    public static void loadPartialIfNeeded(Context context) {
        if (!BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded && System.currentTimeMillis() - sLastLoadTime >= PARTIAL_LOAD_INTERVAL) {
            start(context, true);
        }
    }

    public static void forceLoad(Context context) {
        start(context, false);
    }

    private static void start(Context context, boolean partial) {
        try {
            Intent intent = new Intent(context, SetupService.class);
            intent.putExtra(PARAM_PARTIAL, partial);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Posted when the drawer menu was stored.
     */
    public static class SetupMenuLoaded {
    }

    public static class SetupServiceResponse extends BaseResponse {

        public SetupServiceResponse(Exception e) {
            super(e);
        }

        public SetupServiceResponse() {
        }
    }
}
