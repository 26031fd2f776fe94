/*
 * Creates an account for an e-mail address and logs the new user in straight away from the same
 * answer. The launcher puts the address in the intent, initParams reads it, and handleLoad sends
 * it with a Basic authorization built from an app string resource. On an OK answer the user is
 * saved with the token from the access part and a signup is recorded. The answer is posted either
 * way, while an error status goes to handleServerError, and isEmailTaken and isWrongEmail tell the
 * two known refusals apart by their message.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.services.auth.LoginService;

import retrofit2.Response;

/**
 * Creates an account for an e-mail (RegisterLauncherActivity). The new user is logged in at once;
 * RegistrationSuccessActivity logs them out again if they go back.
 */
public class UserCreateService extends BaseIntentService<UserCreateService.UserCreateResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    /**
     * The only input: no password is sent, so the account is created for the address alone.
     */
    private String mEmail;

    public UserCreateService() {
        super("UserCreateService", UserCreateResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
    }

    @Override
    public void handleLoad() throws Exception {
        // As RegisterService, the call carries the app's Basic authorization.
        String authorizationHeader = "Basic " + getString(R.string.auth_token_sk);

        Response<UserCreateResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .createUser(authorizationHeader, mEmail, "mpmapp").execute();

        if (response.isSuccessful()) {
            UserCreateResponse createObj = response.body();

            if (createObj.isOk()) {
                // The access token from the answer is what makes the new user logged in, as in the
                // login services.
                createObj.user.token = createObj.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(createObj.user);
                // Recorded as a signup, not a login, even though the user ends up logged in.
                BaseApplication.getInstance().getAnalyticsTrackers().logSignup();
            }
            BaseApplication.postOnMain(createObj);
        } else {
            // A taken or invalid address comes back as an error body with the server's text.
            handleServerError(response);
        }
    }

    @Override
    public UserCreateResponse getResponseObject(Exception e) {
        return new UserCreateResponse(e);
    }

    @Override
    public void modifyResponseObject(UserCreateResponse responseObject) {
    }

    /**
     * Failures to start the service are swallowed, so no answer is posted in that case.
     */
    public static void createUser(Context context, String email) {
        try {
            Intent intent = new Intent(context, UserCreateService.class);
            intent.putExtra(PARAM_EMAIL, email);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class UserCreateResponse extends BaseResponse {

        public DennikUser user;

        public LoginService.LoginResponse.Access access;

        public UserCreateResponse(Exception e) {
            super(e);
        }

        /**
         * Exact, case-sensitive match on the server's English message; a null message gives false
         * because equals is called on the constant.
         */
        public boolean isEmailTaken() {
            return "Email is already taken".equals(getMessage());
        }

        /**
         * Same exact matching as isEmailTaken, for an address the server rejects as malformed.
         */
        public boolean isWrongEmail() {
            return "Email is invalid".equals(getMessage());
        }
    }
}
