/*
 * Runs the app under Robolectric against AppRule's local server to check the stored login of a
 * reader. logIn is the shared first step: it runs the password login, lets the started services
 * finish and hands back the token that ended up in app data. The first test then restarts the
 * application and opens the main screen, which must check that token and show the subscription in
 * the drawer. The second revokes the token on the server first, so the same start must log the
 * reader out.
 */
package com.zenririx.android.minutapominute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The logged reader across app starts: the stored login, its token check and subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    private static final String JANA = "jana.novakova@example.sk";

    @Rule
    public AppRule app = new AppRule();

    /**
     * app.settle() runs the IntentService that the login started, so the logged user and its token
     * are stored before this returns.
     */
    private String logIn() {
        LoginWithPassService.login(RuntimeEnvironment.getApplication(), JANA, "Heslo123");
        app.settle();
        return BaseApplication.getInstance().getAppData().getLoggedUser().token;
    }

    @Test
    public void theLoginSurvivesARestartAndItsSubscriptionShowsInTheDrawer() {
        // The subscription is added before logging in, so the login and the later token check
        // already see it as paid.
        app.subscribe(JANA);
        String token = logIn();
        // Calling onCreate again reloads the stored state as a new app start would; the token must
        // come back unchanged.
        BaseApplication.getInstance().onCreate();
        assertEquals(token, BaseApplication.getInstance().getAppData().getLoggedUser().token);

        MainActivity main = app.start(MainActivity.class);
        assertTrue(app.server.requests().contains("GET /predplatne.newsportal.example/api/v2/auth/token"));
        assertEquals(1, BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size());
        assertEquals(JANA, ((TextView) main.findViewById(R.id.navigation_user_name)).getText().toString());
        String label = ((TextView) main.findViewById(R.id.navigation_user_subscription)).getText().toString();
        assertTrue(label, label.contains(main.getString(R.string.subscription_type_standard)));
    }

    @Test
    public void aTokenTheServerRevokedLogsOutWithTheDialog() {
        // The revoked token fails the token check on the main screen's start, which shows the
        // logout dialog and brings back the login button.
        app.server.revokeToken(logIn());
        MainActivity main = app.start(MainActivity.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_from_server_dialog_title), dialog.getTitleView().getText().toString());
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_login_button).getVisibility());
    }
}
