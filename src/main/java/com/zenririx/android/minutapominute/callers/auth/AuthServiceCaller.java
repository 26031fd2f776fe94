/*
 * Retrofit declarations of the account endpoints, each path under api/v2 resolved against the auth
 * adapter's base URL. Every call sends a source value, as a form field on POSTs and as a query
 * parameter on GETs. Calls that act for a logged user take the Authorization header value as the
 * caller passes it.
 */
package com.zenririx.android.minutapominute.callers.auth;

import com.zenririx.android.minutapominute.services.auth.CheckTokenService;
import com.zenririx.android.minutapominute.services.auth.LoginService;
import com.zenririx.android.minutapominute.services.auth.RegisterService;
import com.zenririx.android.minutapominute.services.newauth.auth.GoogleLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.services.newauth.auth.MagicLinkLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.SendMagicLinkService;
import com.zenririx.android.minutapominute.services.newauth.auth.SubscriptionsResponse;
import com.zenririx.android.minutapominute.services.newauth.auth.UserCreateService;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Accounts, on the auth adapter (site root). The older services (LoginService, RegisterService)
 * and the newer ones share each endpoint; only their response classes differ.
 */
public interface AuthServiceCaller {

    /**
     * Same request as loginWithPass; the caller chooses which response class Gson fills.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/login")
    Call<LoginService.LoginResponse> login(@Field("email") String email, @Field("password") String password, @Field("source") String source);

    /**
     * Form-encoded, so email, password and source go as body pairs rather than in the URL.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/login")
    Call<LoginWithPassService.LoginResponse> loginWithPass(@Field("email") String email, @Field("password") String password, @Field("source") String source);

    // Creates the user without a password and logs them in.
    @FormUrlEncoded
    @POST("api/v2/auth/register")
    Call<RegisterService.RegisterResponse> register(@Header("Authorization") String authorization, @Field("email") String email, @Field("source") String source);

    /**
     * Sends exactly what register sends, header included; only the parsed response type differs.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/register")
    Call<UserCreateService.UserCreateResponse> createUser(@Header("Authorization") String authorization, @Field("email") String email, @Field("source") String source);

    /**
     * Needs no authorization, only the email and source.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/magic-link")
    Call<SendMagicLinkService.SendMagicLinkResponse> sendMagicLink(@Field("email") String email, @Field("source") String source);

    /**
     * The token field is the only credential this login sends besides source.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/magic-link/login")
    Call<MagicLinkLoginService.MagicLinkLoginResponse> magicLinkLogin(@Field("token") String token, @Field("source") String source);

    /**
     * GoogleLoginManager asks Google sign-in for both the id token and the server auth code, and
     * both are forwarded here together.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/google")
    Call<GoogleLoginService.GoogleLoginResponse> googleLogin(@Field("id_token") String idToken, @Field("server_auth_code") String serverAuthCode, @Field("source") String source);

    // A token the server no longer knows gets HTTP 401.
    @GET("api/v2/auth/token")
    Call<CheckTokenService.CheckTokenResponse> checkToken(@Header("Authorization") String authorization, @Query("source") String source);

    /**
     * A GET, so source travels in the query string, and the Authorization value goes unchanged as
     * given.
     */
    @GET("api/v2/subscriptions")
    Call<SubscriptionsResponse> getSubscriptions(@Header("Authorization") String authorization, @Query("source") String source);
}
