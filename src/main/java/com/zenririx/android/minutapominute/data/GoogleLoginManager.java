package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in: the id token (and server auth code) it returns is handed to GoogleLoginService,
 * which logs the user in on our server.
 */
public class GoogleLoginManager {

    private Context mContext;
    private GoogleSignInClient mClient;

    public GoogleLoginManager(Context context) {
        mContext = context;
    }

    /**
     * Built on first use, so that the application start does not touch Play services.
     */
    public GoogleSignInClient getClient() {
        if (mClient == null) {
            String clientId = mContext.getString(R.string.data_google_client_id);
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestServerAuthCode(clientId)
                    .requestEmail()
                    .build();
            mClient = GoogleSignIn.getClient(mContext, options);
        }
        return mClient;
    }

    /**
     * Forgets the chosen Google account, so the next sign-in asks for an account again.
     */
    public void signOut() {
        getClient().signOut();
    }
}
