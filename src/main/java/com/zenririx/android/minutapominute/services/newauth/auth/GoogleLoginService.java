/*
 * Sends the id token of a Google sign-in, with the optional server auth code, to the auth server
 * and turns an OK answer into the logged user. The launcher packs both values into the intent, and
 * initParams copies them into fields that handleLoad then sends in one blocking call. On an OK
 * answer the user is saved with the token from the answer's access part and a Google login is
 * recorded. The answer is posted to the main thread either way, while an error status goes to
 * handleServerError instead.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.services.auth.LoginService;

import retrofit2.Response;

/**
 * Logs in (or signs up) with the id token of a Google sign-in (RegisterLauncherActivity).
 */
public class GoogleLoginService extends BaseIntentService<GoogleLoginService.GoogleLoginResponse> {

    private static final String PARAM_ID_TOKEN = "PARAM_ID_TOKEN";
    private static final String PARAM_SERVER_AUTH_CODE = "PARAM_SERVER_AUTH_CODE";

    /**
     * Single-use inputs for the one call, taken from the intent extras; nothing else in the
     * service keeps them.
     */
    private String mIdToken;
    private String mServerAuthCode;

    public GoogleLoginService() {
        super("GoogleLoginService", GoogleLoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mIdToken = intent.getStringExtra(PARAM_ID_TOKEN);
        mServerAuthCode = intent.getStringExtra(PARAM_SERVER_AUTH_CODE);
    }

    @Override
    public void handleLoad() throws Exception {
        // The server auth code may be null; Retrofit then leaves the field out.
        Response<GoogleLoginResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .googleLogin(mIdToken, mServerAuthCode, "mpmapp").execute();

        if (response.isSuccessful()) {
            GoogleLoginResponse loginObj = response.body();

            if (loginObj.isOk()) {
                // The answer carries the session token apart from the user, so it is copied onto
                // the user before saving; the saved user's token is the one later calls send as
                // the bearer.
                loginObj.user.token = loginObj.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(loginObj.user);
                BaseApplication.getInstance().getAnalyticsTrackers().logLogin("google");
            }
            // Posted whether or not isOk holds, so the screen also learns of a refused login.
            BaseApplication.postOnMain(loginObj);
        } else {
            // Only a non-success status comes here; an OK status with a refusing body takes the
            // branch above.
            handleServerError(response);
        }
    }

    @Override
    public GoogleLoginResponse getResponseObject(Exception e) {
        return new GoogleLoginResponse(e);
    }

    @Override
    public void modifyResponseObject(GoogleLoginResponse responseObject) {
    }

    /**
     * Any failure to start the service is swallowed, so the caller gets no answer at all in that
     * case.
     */
    public static void launchGoogleLogin(Context context, String idToken, String serverAuthCode) {
        try {
            Intent intent = new Intent(context, GoogleLoginService.class);
            intent.putExtra(PARAM_ID_TOKEN, idToken);
            intent.putExtra(PARAM_SERVER_AUTH_CODE, serverAuthCode);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class GoogleLoginResponse extends BaseResponse {

        public DennikUser user;

        /**
         * Reuses the access shape of the older LoginService's answer; only its token is read here.
         */
        public LoginService.LoginResponse.Access access;

        public GoogleLoginResponse(Exception e) {
            super(e);
        }
    }
}
