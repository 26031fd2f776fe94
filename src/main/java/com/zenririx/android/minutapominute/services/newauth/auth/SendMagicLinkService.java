/*
 * Asks the auth server to mail a login link to an e-mail address and reports the outcome; nothing
 * is saved on the device. The launcher puts the address in the intent, initParams reads it into a
 * field, and handleLoad makes one blocking call. A success status posts the server's answer to the
 * main thread, and any other status goes to handleServerError.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;

import retrofit2.Response;

/**
 * Asks the server to mail a login link to the address (MagicLinkActivity).
 */
public class SendMagicLinkService extends BaseIntentService<SendMagicLinkService.SendMagicLinkResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    private String mEmail;

    public SendMagicLinkService() {
        super("SendMagicLinkService", SendMagicLinkResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
    }

    @Override
    public void handleLoad() throws Exception {
        Response<SendMagicLinkResponse> response = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
                .sendMagicLink(mEmail, "mpmapp").execute();

        if (response.isSuccessful()) {
            // The body is posted as is, OK or not; the login itself happens later in
            // MagicLinkLoginService with the token from the mail.
            BaseApplication.postOnMain(response.body());
        } else {
            handleServerError(response);
        }
    }

    @Override
    public SendMagicLinkResponse getResponseObject(Exception e) {
        return new SendMagicLinkResponse(e);
    }

    @Override
    public void modifyResponseObject(SendMagicLinkResponse responseObject) {
    }

    /**
     * Failures to start the service are swallowed, so no answer is posted then.
     */
    public static void sendMagicLink(Context context, String email) {
        try {
            Intent intent = new Intent(context, SendMagicLinkService.class);
            intent.putExtra(PARAM_EMAIL, email);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Carries only the base status and message, as the call returns no other data.
     */
    public static class SendMagicLinkResponse extends BaseResponse {

        public SendMagicLinkResponse(Exception e) {
            super(e);
        }
    }
}
