/*
 * Covers the path from the register launcher to the magic-link screen for a taken address. It
 * sends a link, opens a mail app, and logs in with the link's token from the server. It then tries
 * the password-login screen with Enter, Done and its button, wrong-password and unknown-address
 * errors, and the reset link. Results are finally handed back up. openForTakenAddress fills the
 * launcher with JANA and keeps both the launcher and the intent it started, so the last test can
 * pass results back to it. LOGIN is the request-log entry counted to tell how many times the form
 * was sent.
 */
package com.zenririx.android.minutapominute.ui.auth;

import static com.zenririx.android.minutapominute.Taps.tap;
import static com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivityTest.loggedEmail;
import static com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MagicLinkActivityTest {

    private static final String JANA = "jana.novakova@example.sk";
    /**
     * The request log records the path with the API host as its first segment.
     */
    private static final String LOGIN = "POST /predplatne.newsportal.example/api/v2/auth/login";

    @Rule
    public AppRule app = new AppRule();

    /** The magic-link screen as the launcher opens it for a taken address. */
    private RegisterLauncherActivity launcher;
    /**
     * The intent the launcher started; receiveResult needs it to answer the launcher.
     */
    private Intent magicIntent;

    private MagicLinkActivity openForTakenAddress() {
        launcher = app.start(RegisterLauncherActivity.class);
        type(launcher, R.id.register_launcher_email, JANA);
        tap(launcher.findViewById(R.id.register_launcher_button));
        app.settle();
        // Peeking leaves the intent queued for startNext to turn into the screen.
        magicIntent = shadowOf(launcher).peekNextStartedActivity();
        return (MagicLinkActivity) app.startNext();
    }

    private static String dialogTitle(Activity activity) {
        // Fails unless the in-layout choice dialog is visible, then returns its title.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choice_dialog).getVisibility());
        return ((TextView) activity.findViewById(R.id.choice_dialog).findViewById(R.id.dialogTitle)).getText().toString();
    }

    @Test
    public void theLinkIsSentItsDialogOpensTheMailAppAndItsTokenLogsIn() {
        MagicLinkActivity magic = openForTakenAddress();
        tap(magic.findViewById(R.id.magic_link_button));
        app.settle();
        // Exactly one token was stored on the server for JANA.
        assertEquals(1, app.server.magicLinkTokens(JANA).size());
        assertEquals(magic.getString(R.string.magic_link_success_title), dialogTitle(magic));
        magic.findViewById(R.id.choice_dialog_positive).performClick();
        Intent mail = shadowOf(magic).getNextStartedActivity();
        // The selector carries CATEGORY_APP_EMAIL, so the intent targets an email app rather than
        // a given address.
        assertTrue(mail.getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));

        // The link's token, handed to the screen, logs the reader in.
        MagicLinkActivity withToken = app.start(MagicLinkActivity.class, MagicLinkActivity.getIntent(magic, JANA, app.server.magicLinkTokens(JANA).get(0)));
        assertEquals(JANA, loggedEmail());
        assertTrue(withToken.isFinishing());
    }

    @Test
    public void passwordLoginOffersTheResetLinkForWrongDataAndReturnsTheLogin() {
        MagicLinkActivity magic = openForTakenAddress();
        tap(magic.findViewById(R.id.magic_link_login_with_pass));
        // Kept for delivering the password screen's result to the magic screen later.
        Intent passIntent = shadowOf(magic).peekNextStartedActivity();
        LoginWithPassActivity pass = (LoginWithPassActivity) app.startNext();
        // The password screen arrives with JANA already in the email field.
        assertEquals(JANA, ((CustomEditText) pass.findViewById(R.id.login_email)).getText());
        EditText passField = ((CustomEditText) pass.findViewById(R.id.login_pass)).getEditText();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, passField.getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((CustomEditText) pass.findViewById(R.id.login_email)).getEditText().getInputType());

        // A keyboard's Enter submits once, and only with both fields filled, as the button does.
        passField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        passField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        app.settle();
        // With the password empty, Enter sends nothing.
        assertEquals(0, Collections.frequency(app.server.requests(), LOGIN));
        type(pass, R.id.login_pass, "Heslo124");
        passField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        passField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        app.settle();
        // The key-down and key-up pair sends one request, not two; the wrong password brings up
        // the login error dialog.
        assertEquals(1, Collections.frequency(app.server.requests(), LOGIN));
        assertEquals(pass.getString(R.string.login_error_title), dialogTitle(pass));

        // The keyboard's Done key submits too.
        passField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        // Done sends a second request and gets the same error.
        assertEquals(2, Collections.frequency(app.server.requests(), LOGIN));
        assertEquals(pass.getString(R.string.login_error_title), dialogTitle(pass));
        pass.findViewById(R.id.choice_dialog_positive).performClick();
        // The error dialog's positive button opens the password-request page, passed as PARAM_URL.
        assertEquals("https://account.example/users/users/request-password", shadowOf(pass).getNextStartedActivity().getStringExtra("PARAM_URL"));
        type(pass, R.id.login_email, "nikto@example.sk");
        type(pass, R.id.login_pass, "Heslo123");
        tap(pass.findViewById(R.id.login_button));
        app.settle();
        // An unknown address with the right password gets the same error, and no one is logged in.
        assertEquals(pass.getString(R.string.login_error_title), dialogTitle(pass));
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());

        type(pass, R.id.login_email, JANA);
        tap(pass.findViewById(R.id.login_button));
        app.settle();
        assertEquals(JANA, loggedEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        // Results are passed up by hand. The password screen's RESULT_OK makes the magic screen
        // return RESULT_OK, and the launcher turns that into RESULT_LOGGED_IN and finishes.
        shadowOf(magic).receiveResult(passIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(magic).getResultCode());
        shadowOf(launcher).receiveResult(magicIntent, Activity.RESULT_OK, null);
        assertEquals(RegisterLauncherActivity.RESULT_LOGGED_IN, shadowOf(launcher).getResultCode());
        assertTrue(launcher.isFinishing());
    }
}
