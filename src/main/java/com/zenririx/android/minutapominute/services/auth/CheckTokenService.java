package com.zenririx.android.minutapominute.services.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import retrofit2.Response;

/**
 * Asks the server whether a token is still valid. A token it knows and that isn't the logged
 * user's (e.g. one left by a login on the web) logs its user in; a 401 for the logged user's
 * token logs them out (OnServerLogout, handled by MainActivity).
 */
public class CheckTokenService extends BaseIntentService<CheckTokenService.CheckTokenResponse> {

    private static final String PARAM_TOKEN = "PARAM_TOKEN";

    private String mToken;

    public CheckTokenService() {
        super("CheckTokenService", CheckTokenResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mToken = intent.getStringExtra(PARAM_TOKEN);
    }

    @Override
    public void handleLoad() throws Exception {
        Response<CheckTokenResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .checkToken(NetworkingUtils.AUTH_BEARER + mToken, "mpmapp").execute();

        if (response.isSuccessful()) {
            CheckTokenResponse checkObj = response.body();

            DennikUser loggedUser = BaseApplication.getInstance().getAppData().getLoggedUser();
            // Saving the same user again would restart every sync, so only a new token is saved.
            if (checkObj.isOk() && checkObj.user != null && (loggedUser == null || !TextUtils.equals(loggedUser.token, mToken))) {
                checkObj.user.token = mToken;
                BaseApplication.getInstance().getAppData().saveLoggedUser(checkObj.user);
            }
            BaseApplication.postOnMain(checkObj);
        } else if (BaseApplication.getInstance().getAppData().isUserLoggedIn() && TextUtils.equals(BaseApplication.getInstance().getAppData().getLoggedUser().token, mToken)) {
            handleServerError(response);
        } else {
            // A stale token that isn't the logged user's must not log them out.
            BaseApplication.postOnMain(getServerErrorObject(response));
        }
    }

    @Override
    public CheckTokenResponse getResponseObject(Exception e) {
        return new CheckTokenResponse(e);
    }

    @Override
    public void modifyResponseObject(CheckTokenResponse responseObject) {
    }

    public static void checkToken(Context context, String token) {
        try {
            Intent intent = new Intent(context, CheckTokenService.class);
            intent.putExtra(PARAM_TOKEN, token);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class CheckTokenResponse extends BaseResponse {

        public DennikUser user;

        public CheckTokenResponse(Exception e) {
            super(e);
        }
    }
}
