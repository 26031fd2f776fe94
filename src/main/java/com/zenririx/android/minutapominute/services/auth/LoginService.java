/*
 * Signs a user in on a background intent service. login puts the email and password into an
 * Intent, initParams copies them into fields, and handleLoad sends them in a blocking call to the
 * auth endpoint. An ok reply has its access token stored on the user, and that user is saved as
 * logged in. The reply is posted to the main thread either way.
 */
package com.zenririx.android.minutapominute.services.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;

import retrofit2.Call;
import retrofit2.Response;

public class LoginService extends BaseIntentService<LoginService.LoginResponse> {

	private static final String PARAM_EMAIL = "PARAM_EMAIL";
	private static final String PARAM_PASS = "PARAM_PASS";

	private String mEmail;
	private String mPass;

	public LoginService() {

		super("LoginService", LoginResponse.class);
	}

	@Override
	public void initParams(Intent intent) {

		mEmail = intent.getStringExtra(PARAM_EMAIL);
		mPass = intent.getStringExtra(PARAM_PASS);
	}

	@Override
	public void handleLoad() throws Exception {

		Call<LoginResponse> call = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class)
				.login(mEmail, mPass, "mpmapp");

		// execute() runs the request synchronously on the service's worker thread; non-2xx replies
		// go to handleServerError below.
		Response<LoginResponse> response = call.execute();

		if (response.isSuccessful()) {
			LoginResponse loginObj = response.body();

			if (loginObj.isOk()) {
				// The token arrives in a separate access object, so it must be copied onto the
				// user before the cookie is written and the user is saved.
				loginObj.user.token = loginObj.access.token;
				loginObj.user.saveTokenToCookie();

				// save user
				BaseApplication.getInstance().getAppData().saveLoggedUser(loginObj.user);
			}

			// Posted even when isOk is false, so listeners also receive the server's refusal
			// message.
			BaseApplication.postOnMain(loginObj);
		} else {
			handleServerError(response);
		}
	}

	@Override
	public LoginResponse getResponseObject(Exception e) {
		return new LoginResponse(e); // error
	}

	public static void login(Context context, String email, String pass) {

		try {
			Intent intent = new Intent(context, LoginService.class);
			intent.putExtra(PARAM_EMAIL, email);
			intent.putExtra(PARAM_PASS, pass);
			// Any exception from building or starting the service is swallowed, and the caller
			// then gets no response at all.
			context.startService(intent);
		} catch (Exception e) {
			// failed to make service request?
		}
	}

	@Override
	public void modifyResponseObject(LoginResponse responseObject) {

	}

	public static class LoginResponse extends BaseResponse {

		public DennikUser user;

		public Access access;

		public static class Access {

			public String token;
		}

		public LoginResponse(Exception e) {
			super(e);
		}

		public boolean isWrongEmailOrPassError() {
			// True only for an exact match with one of two fixed server messages; any reworded
			// message yields false.
			return !TextUtils.isEmpty(getMessage()) && (getMessage().equals("Zadaný e-mail sa nezhoduje s našimi záznamami. Prihláste sa, prosím, tak, ako na webe Vzorových novín.") || getMessage().equals("Zadané heslo sa nezhoduje s našimi záznamami. Prihláste sa, prosím, tak, ako na webe Vzorových novín."));
		}
	}
}
