package com.zenririx.android.minutapominute;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One load per intent on the service's worker thread. The answer goes out as a sticky event
 * (BaseApplication.postOnMain); a failure posts getResponseObject(e) instead.
 */
public abstract class BaseIntentService<T extends BaseResponse> extends IntentService {

    // Server time of a bookmarks answer; the next load sends it back.
    public static final String HEADER_REFRESH_TIMESTAMP = "X-Refresh-Timestamp";

    // The server no longer knows the token.
    private static final int HTTP_UNAUTHORIZED = 401;

    private final Class<T> mResponseClass;

    private Realm mRealm;

    public BaseIntentService(String name, Class<T> responseClass) {
        super(name);
        mResponseClass = responseClass;
    }

    public abstract void initParams(Intent intent);

    public abstract void handleLoad() throws Exception;

    public abstract T getResponseObject(Exception e);

    public abstract void modifyResponseObject(T responseObject);

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            initParams(intent);
            handleLoad();
        } catch (Exception e) {
            e.printStackTrace();
            // A write that failed half way is dropped, so the realm can be closed.
            if (mRealm != null && mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            notifyAboutException(e);
        } finally {
            finalizeLoad();
            if (mRealm != null) {
                mRealm.close();
                mRealm = null;
            }
        }
    }

    /**
     * Runs after every load, whether it succeeded or not, while getRealm() is still open.
     */
    public void finalizeLoad() {
    }

    /**
     * One realm for the whole load, opened on the worker thread at first use and closed after
     * finalizeLoad.
     */
    public Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    /**
     * The body of a successful answer, or the error body of a failed one.
     */
    public JSONObject getJSONObjectResponse(Response<?> response) throws IOException, JSONException {
        String json;
        if (response.isSuccessful()) {
            json = String.valueOf(response.body());
        } else {
            json = response.errorBody() != null ? response.errorBody().string() : null;
        }
        return new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
    }

    public Long getTimestampHeader(Response<?> response) {
        String timestamp = response.headers().get(HEADER_REFRESH_TIMESTAMP);
        if (TextUtils.isEmpty(timestamp)) {
            return null;
        }
        try {
            return Long.valueOf(timestamp.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The error body read into the response class. A body that isn't JSON gives an empty error
     * response; either way it carries the HTTP code when the body names none.
     */
    public T getServerErrorObject(Response<?> response) {
        T responseObject = null;
        try {
            if (response.errorBody() != null) {
                responseObject = new Gson().fromJson(response.errorBody().string(), mResponseClass);
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        if (responseObject == null) {
            responseObject = new Gson().fromJson("{}", mResponseClass);
        }
        if (responseObject.getCode() == null) {
            responseObject.setCode(response.code());
        }
        return responseObject;
    }

    /**
     * Posts the error answer to the screens. A 401 for a logged user also posts OnServerLogout,
     * on which MainActivity logs out.
     */
    public void handleServerError(Response<?> response) {
        T responseObject = getServerErrorObject(response);
        modifyResponseObject(responseObject);
        if (response.code() == HTTP_UNAUTHORIZED && BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            BaseApplication.postOnMain(new OnServerLogout());
        }
        BaseApplication.postOnMain(responseObject);
    }

    public void notifyAboutException(Exception e) {
        if (!BaseResponse.isNetworkError(e)) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        BaseApplication.postOnMain(getResponseObject(e));
    }

    /**
     * What a load reports when there is no connection.
     */
    public Exception getNetworkException() {
        return new IOException("No network connection");
    }

    /**
     * Sticky event: the server rejected the logged user's token.
     */
    public static class OnServerLogout {
    }
}
