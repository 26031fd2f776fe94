/*
 * Loads the logged user's subscriptions with their bearer token and, on an OK answer, stores them
 * along with the state that tells the app whether a reload is needed. loadSubscriptions starts the
 * service only for a logged user, and handleLoad checks again, so the call is never made without a
 * token. An OK answer replaces the stored list, stamps the time of the load, records how many are
 * valid and clears the reload flag, in that order, and is then posted to the main thread.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import java.util.Date;

import retrofit2.Response;

/**
 * Loads the logged user's subscriptions into SubscriptionsData (BaseActivity.onResume decides
 * when).
 */
public class SubscriptionsService extends BaseIntentService<SubscriptionsResponse> {

    public SubscriptionsService() {
        super("SubscriptionsService", SubscriptionsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
    }

    @Override
    public void handleLoad() throws Exception {
        // The user may have logged out between the start and this run.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            // Returns without posting anything, so listeners get no answer in this case.
            return;
        }
        // The saved user's token, the one the login services copied from the access part, is sent
        // as the bearer.
        Response<SubscriptionsResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .getSubscriptions(NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token, "mpmapp").execute();

        if (response.isSuccessful()) {
            SubscriptionsResponse subscriptionsObj = response.body();

            if (subscriptionsObj.isOk()) {
                // Stored first, because the count below reads the valid subscriptions back from
                // SubscriptionsData.
                BaseApplication.getInstance().getSubscriptionsData().setSubscriptions(subscriptionsObj.subscriptions);
                BaseApplication.getInstance().getSharedPrefsData().setLastSuccessSubscriptionLoad(new Date());
                // BaseActivity compares the next count with this one and reloads on a change.
                BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();
                // Cleared only on an OK answer, so a failed or refused load leaves the flag as it
                // was.
                BaseApplication.getInstance().getAppData().reloadSubscriptions = false;
            }
            // Posted even when isOk is false; only the stored state above depends on an OK answer.
            BaseApplication.postOnMain(subscriptionsObj);
        } else {
            // A token the server no longer knows logs the user out (OnServerLogout).
            handleServerError(response);
        }
    }

    @Override
    public SubscriptionsResponse getResponseObject(Exception e) {
        return new SubscriptionsResponse(e);
    }

    @Override
    public void modifyResponseObject(SubscriptionsResponse responseObject) {
    }

    /**
     * Checked here as well, so no service is started without a logged user; failures to start are
     * swallowed.
     */
    public static void loadSubscriptions(Context context) {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            try {
                context.startService(new Intent(context, SubscriptionsService.class));
            } catch (Exception ignored) {
            }
        }
    }
}
