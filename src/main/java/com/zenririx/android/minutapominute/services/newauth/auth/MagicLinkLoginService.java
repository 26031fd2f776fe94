/*
 * Trades the token from a mailed login link for a logged-in user. The launcher puts the link token
 * in the intent, initParams reads it into a field, and handleLoad sends it in one blocking auth
 * call. On an OK answer the user is saved with the access token from the answer and a magic-link
 * login is recorded; the answer is posted to the main thread either way, and an error status goes
 * to handleServerError.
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
 * Logs in with the token of a mailed login link (MagicLinkActivity).
 */
public class MagicLinkLoginService extends BaseIntentService<MagicLinkLoginService.MagicLinkLoginResponse> {

    private static final String PARAM_TOKEN = "PARAM_TOKEN";

    /**
     * The one-off token from the link, not a session token; the session token comes back in the
     * answer's access part.
     */
    private String mToken;

    public MagicLinkLoginService() {
        super("MagicLinkLoginService", MagicLinkLoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mToken = intent.getStringExtra(PARAM_TOKEN);
    }

    @Override
    public void handleLoad() throws Exception {
        Response<MagicLinkLoginResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .magicLinkLogin(mToken, "mpmapp").execute();

        if (response.isSuccessful()) {
            MagicLinkLoginResponse loginObj = response.body();

            if (loginObj.isOk()) {
                // The link token is not kept: the saved user's token is the access token the
                // server returned.
                loginObj.user.token = loginObj.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(loginObj.user);
                BaseApplication.getInstance().getAnalyticsTrackers().logLogin("magic_link");
            }
            // Posted even when isOk is false, so the screen can react to a used or expired link.
            BaseApplication.postOnMain(loginObj);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public MagicLinkLoginResponse getResponseObject(Exception e) {
        return new MagicLinkLoginResponse(e);
    }

    @Override
    public void modifyResponseObject(MagicLinkLoginResponse responseObject) {
    }

    /**
     * Failures to start the service are swallowed, leaving the caller without any answer.
     */
    public static void login(Context context, String token) {
        try {
            Intent intent = new Intent(context, MagicLinkLoginService.class);
            intent.putExtra(PARAM_TOKEN, token);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class MagicLinkLoginResponse extends BaseResponse {

        public DennikUser user;

        public LoginService.LoginResponse.Access access;

        public MagicLinkLoginResponse(Exception e) {
            super(e);
        }
    }
}
