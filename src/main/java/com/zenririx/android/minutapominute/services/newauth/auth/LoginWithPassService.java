/*
 * Posts an e-mail and password to the auth server and, on an OK answer, saves the returned user as
 * logged in and records an e-mail login. The static login launcher carries both values in the
 * intent extras, initParams copies them into fields, and handleLoad makes one blocking call with
 * them. The answer is posted to the main thread whether or not it is OK; an error status goes to
 * handleServerError, and the screen can then test the message with isWrongEmailOrPassError.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.services.auth.LoginService;

import retrofit2.Response;

/**
 * Logs in with e-mail and password (LoginWithPassActivity).
 */
public class LoginWithPassService extends BaseIntentService<LoginWithPassService.LoginResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_PASS = "PARAM_PASS";

    private String mEmail;
    private String mPass;

    public LoginWithPassService() {
        super("LoginWithPassService", LoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
        mPass = intent.getStringExtra(PARAM_PASS);
    }

    @Override
    public void handleLoad() throws Exception {
        // execute blocks the service's worker thread until the server answers; a network failure
        // throws out of handleLoad instead of reaching either branch below.
        Response<LoginResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .loginWithPass(mEmail, mPass, "mpmapp").execute();

        if (response.isSuccessful()) {
            LoginResponse loginObj = response.body();

            // Only an OK answer logs the user in; the token travels apart from the user.
            if (loginObj.isOk()) {
                loginObj.user.token = loginObj.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(loginObj.user);
                // Tagged as an e-mail login, unlike the Google and magic-link services that share
                // this flow.
                BaseApplication.getInstance().getAnalyticsTrackers().logLogin("email");
            }
            // The screen gets the answer even when isOk is false, so it can show the server's
            // reason.
            BaseApplication.postOnMain(loginObj);
        } else {
            // A wrong e-mail or password comes back as an error body with the server's text.
            handleServerError(response);
        }
    }

    /**
     * Wraps an exception into an answer of this type, so a failed call can still reach listeners
     * as a LoginResponse.
     */
    @Override
    public LoginResponse getResponseObject(Exception e) {
        return new LoginResponse(e);
    }

    @Override
    public void modifyResponseObject(LoginResponse responseObject) {
    }

    /**
     * Swallows any failure to start the service; no answer is posted in that case.
     */
    public static void login(Context context, String email, String pass) {
        try {
            Intent intent = new Intent(context, LoginWithPassService.class);
            intent.putExtra(PARAM_EMAIL, email);
            intent.putExtra(PARAM_PASS, pass);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class LoginResponse extends BaseResponse {

        public DennikUser user;

        public LoginService.LoginResponse.Access access;

        public LoginResponse(Exception e) {
            super(e);
        }

        /**
         * Compares the whole message exactly, so any change in the server's wording or punctuation
         * makes this false; a null or empty message is false before any comparison.
         */
        public boolean isWrongEmailOrPassError() {
            // The same two server texts as the older LoginService.
            return !TextUtils.isEmpty(getMessage()) && (getMessage().equals("Zadaný e-mail sa nezhoduje s našimi záznamami. Prihláste sa, prosím, tak, ako na webe Vzorových novín.") || getMessage().equals("Zadané heslo sa nezhoduje s našimi záznamami. Prihláste sa, prosím, tak, ako na webe Vzorových novín."));
        }
    }
}
