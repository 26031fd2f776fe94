/*
 * Registers a new account from an email address alone on a background intent service, then treats
 * the new account as logged in. handleLoad sends the email with a Basic authorization header built
 * from a string resource. On an ok reply the access token is copied onto the user, saved to a
 * cookie and the user is stored. The reply is posted to the main thread whether it is ok or not.
 */
package com.zenririx.android.minutapominute.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterService extends BaseIntentService<RegisterService.RegisterResponse> {

	private static final String PARAM_EMAIL = "PARAM_EMAIL";

	private String mEmail;

	public RegisterService() {

		super("RegisterService", RegisterResponse.class);
	}

	@Override
	public void initParams(Intent intent) {

		mEmail = intent.getStringExtra(PARAM_EMAIL);
	}

	@Override
	public void handleLoad() throws Exception {

		// The header value is the resource string as-is after the "Basic " prefix; no password is
		// sent for registration.
		String authorizationHeader = "Basic " + getString(R.string.auth_token_sk);

		Call<RegisterResponse> call = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
				.register(authorizationHeader, mEmail, "mpmapp");

		Response<RegisterResponse> response = call.execute();

		if (response.isSuccessful()) {
			RegisterResponse registerObj = response.body();

			if (registerObj.isOk()) {
				registerObj.user.token = registerObj.access.token;
				registerObj.user.saveTokenToCookie();

				// save user
				BaseApplication.getInstance().getAppData().saveLoggedUser(registerObj.user);
			}

			BaseApplication.postOnMain(registerObj);
		} else {
			// Non-2xx replies are not posted here and go to the shared server error handling
			// instead.
			handleServerError(response);
		}
	}

	@Override
	public RegisterResponse getResponseObject(Exception e) {
		return new RegisterResponse(e); // error
	}

	public static void register(Context context, String email) {

		try {
			Intent intent = new Intent(context, RegisterService.class);
			intent.putExtra(PARAM_EMAIL, email);
			// A failure to start the service is swallowed, so no response arrives.
			context.startService(intent);
		} catch (Exception e) {
			// failed to make service request?
		}
	}

	@Override
	public void modifyResponseObject(RegisterResponse responseObject) {

	}

	public static class RegisterResponse extends BaseResponse {

		public DennikUser user;

		public Access access;

		public static class Access {

			public String token;
		}

		public RegisterResponse(Exception e) {
			super(e);
		}

		public boolean isEmailTaken() {
			// Putting the constant first keeps this false, not throwing, when the message is null;
			// only that exact text counts.
			return "Email is already taken".equals(getMessage());
		}
	}

}
