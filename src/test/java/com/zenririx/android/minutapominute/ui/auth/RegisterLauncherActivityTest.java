/*
 * Exercises the register launcher, an e-mail entry screen that registers new addresses, sends
 * known ones to the magic link screen, rejects malformed ones and shows an offline banner. It also
 * covers Google sign-in, continuing without login and the terms link. Tests fill the field with
 * type, press with tap and let app.settle finish the server round trip before loggedEmail reads
 * the result. Results between activities are handed back manually with receiveResult, because
 * Robolectric does not deliver them by itself.
 */
package com.zenririx.android.minutapominute.ui.auth;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivity;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RegisterLauncherActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * The id must name a CustomEditText, or the cast throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((CustomEditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the e-mail of the user that app data holds as logged in.
     */
    static String loggedEmail() {
        return BaseApplication.getInstance().getAppData().getLoggedUser().email;
    }

    /**
     * Each call starts a fresh launcher, so several submissions in one test share no screen state.
     */
    private RegisterLauncherActivity submit(String email) {
        RegisterLauncherActivity launcher = app.start(RegisterLauncherActivity.class);
        type(launcher, R.id.register_launcher_email, email);
        tap(launcher.findViewById(R.id.register_launcher_button));
        app.settle();
        return launcher;
    }

    @Test
    public void aNewAddressFromTheBookmarksRowRegistersAndOpensTheBookmarks() {
        MainActivity main = app.start(MainActivity.class);
        tap(main.findViewById(R.id.menu_bookmarks));
        // Peeking leaves the started intent in place, so startNext can still build the same
        // activity afterwards.
        ShadowActivity.IntentForResult login = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(7, login.requestCode);
        RegisterLauncherActivity launcher = (RegisterLauncherActivity) app.startNext();
        type(launcher, R.id.register_launcher_email, "novy.citatel@example.sk");
        tap(launcher.findViewById(R.id.register_launcher_button));
        app.settle();
        assertEquals("novy.citatel@example.sk", loggedEmail());
        // The success screen's intent is kept so that its result can be fed back to the launcher
        // below.
        Intent success = shadowOf(launcher).peekNextStartedActivity();
        RegistrationSuccessActivity done = (RegistrationSuccessActivity) app.startNext();
        tap(done.findViewById(R.id.registration_success_button));
        // Returning RESULT_OK from the success screen makes the launcher finish with
        // RESULT_LOGGED_IN.
        shadowOf(launcher).receiveResult(success, Activity.RESULT_OK, null);
        assertEquals(RegisterLauncherActivity.RESULT_LOGGED_IN, shadowOf(launcher).getResultCode());
        assertTrue(launcher.isFinishing());
        // The login result is delivered by hand to the home screen as well, and app.idle lets it
        // act on the result by opening the bookmarks.
        shadowOf(main).receiveResult(login.intent, RegisterLauncherActivity.RESULT_LOGGED_IN, null);
        app.idle();
        assertEquals(BookmarksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Going back from the success screen leaves the new account logged out.
        RegisterLauncherActivity other = submit("druhy.citatel@example.sk");
        RegistrationSuccessActivity back = (RegistrationSuccessActivity) app.startNext();
        tap(back.findViewById(R.id.registration_success_button_two));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // A cancelled success screen does not finish the launcher that started it.
        assertFalse(other.isFinishing());
    }

    @Test
    public void aTakenAddressGoesToTheMagicLinkAnInvalidOneGetsTheDialogAndOfflineTheError() {
        submit("jana.novakova@example.sk");
        // The magic link screen is started from the application context, so the application's
        // shadow records it rather than the launcher's.
        Intent magic = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertEquals(MagicLinkActivity.class.getName(), magic.getComponent().getClassName());
        assertEquals("jana.novakova@example.sk", magic.getStringExtra("PARAM_EMAIL"));

        // An address without a top-level domain is rejected with the wrong-email dialog.
        submit("jana.novakova@example");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(BaseApplication.getInstance().getString(R.string.wrong_email_title), dialog.getTitleView().getText().toString());

        // With the fake server stopped, the next submission fails and the screen shows its
        // no-connection banner.
        app.server.stop();
        RegisterLauncherActivity offline = submit("novy.citatel@example.sk");
        assertEquals(offline.getString(R.string.no_connection_actualization_title), ((TextView) offline.findViewById(R.id.no_connection_bottom_title)).getText().toString());
    }

    @Test
    public void theGoogleSignInResultLogsInWithItsIdToken() {
        RegisterLauncherActivity launcher = app.start(RegisterLauncherActivity.class);
        // The result as play-services-auth delivers it from its account picker.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-2", "google-id-token-peter", null, null, null, null, null, 4102444800L, "g-2", new HashSet<>());
        Intent result = new Intent();
        result.putExtra("googleSignInAccount", account);
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Calls the handler directly with the intent the account picker would return.
        launcher.onActivityResult(3, Activity.RESULT_OK, result);
        app.settle();
        // The logged e-mail comes from the fake server's answer to the id token.
        assertEquals("peter.horvath@example.sk", loggedEmail());
        assertEquals(RegisterLauncherActivity.RESULT_LOGGED_IN, shadowOf(launcher).getResultCode());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void continueWithoutLoginAndTheTermsLink() {
        RegisterLauncherActivity launcher = app.start(RegisterLauncherActivity.class);
        launcher.findViewById(R.id.register_launcher_agreement_policy).performClick();
        // The policy link passes the terms address to the next screen as the PARAM_URL extra.
        assertEquals("https://newsdaily.example/vseobecne-obchodne-podmienky", shadowOf(launcher).getNextStartedActivity().getStringExtra("PARAM_URL"));
        tap(launcher.findViewById(R.id.register_launcher_without_login));
        // Continuing without login finishes with a result code of its own, so the caller can tell
        // it apart from a login or a cancel.
        assertEquals(RegisterLauncherActivity.RESULT_CONTINUE_WHOUT_LOGGIN, shadowOf(launcher).getResultCode());
        assertTrue(launcher.isFinishing());
    }
}
