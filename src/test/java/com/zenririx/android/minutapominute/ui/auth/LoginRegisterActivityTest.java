/*
 * Walks the combined login and registration screen against the test server: an invalid address, a
 * new address, a taken address that switches to password mode, the shown-password toggle, a wrong
 * password with its reset link, a right one, the terms link and an offline submit. submit fills
 * the email field, taps the button, settles and returns the latest dialog. answer casts that
 * dialog to MaterialDialog where the screen replies with one. screen holds the activity the test
 * opened; the helpers read it, so it must be set first.
 */
package com.zenririx.android.minutapominute.ui.auth;

import static com.zenririx.android.minutapominute.Taps.tap;
import static com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivityTest.loggedEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private LoginRegisterActivity screen;

    private Dialog submit(String email) {
        ((EditText) screen.findViewById(R.id.loginRegisterEmail)).setText(email);
        tap(screen.findViewById(R.id.loginRegisterButton));
        app.settle();
        return ShadowDialog.getLatestDialog();
    }

    private MaterialDialog answer(String email) {
        return (MaterialDialog) submit(email);
    }

    private LoginRegisterActivity open() {
        // The screen is started from a plain activity, so start has a caller; startNext turns the
        // queued intent into the screen.
        LoginRegisterActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        return (LoginRegisterActivity) app.startNext();
    }

    @Test
    public void registersLogsInChecksTheAddressAndShowsThePassword() {
        screen = open();
        submit("nie-je-email");
        // A malformed address sets an error on the email field and shows no dialog.
        assertEquals(screen.getString(R.string.login_email_invalid), ((EditText) screen.findViewById(R.id.loginRegisterEmail)).getError().toString());
        // For a new address, the dialog's negative button leaves that address logged in and the
        // screen's result RESULT_OK.
        answer("stary.citatel@example.sk").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("stary.citatel@example.sk", loggedEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Logging out lets the second part start as a guest.
        BaseApplication.getInstance().getAppData().logout();

        // A taken address offers the login mode; no progress is left up behind the dialog.
        screen = open();
        MaterialDialog taken = answer("jana.novakova@example.sk");
        assertEquals(screen.getString(R.string.register_email_taken_title), taken.getTitleView().getText().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs are checked by exact class: any base Dialog still showing would be a
            // progress dialog left behind.
            assertFalse(dialog.getClass() == Dialog.class && dialog.isShowing());
        }
        taken.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginRegisterPassHolder).getVisibility());
        EditText pass = screen.findViewById(R.id.loginRegisterPass);
        pass.setText("Heslo124");
        tap(screen.findViewById(R.id.showPassIcon));
        // The eye icon removes the password's transformation, so it shows as plain text.
        assertNull(pass.getTransformationMethod());
        // "Heslo124" fails. The error dialog's positive button opens the password-request page,
        // and no one is logged in.
        answer("jana.novakova@example.sk").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://predplatne.news.example/users/users/request-password", shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // With "Heslo123" the same address logs in and the screen returns RESULT_OK.
        pass.setText("Heslo123");
        submit("jana.novakova@example.sk");
        assertEquals("jana.novakova@example.sk", loggedEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theTermsLinkOpensAndOfflineShowsTheError() {
        screen = open();
        TextView terms = screen.findViewById(R.id.loginRegisterTerms);
        Spanned text = (Spanned) terms.getText();
        // The first clickable span in the terms text opens the terms page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://news.example/vseobecne-obchodne-podmienky/?ref=ampm", policy.getDataString());

        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("novy.citatel@example.sk");
        // Offline, no register request reaches the server, and the bottom banner shows the
        // no-connection title.
        assertFalse(app.server.requests().contains("POST /predplatne.newsportal.example/api/v2/auth/register"));
        assertEquals(screen.getString(R.string.no_connection_actualization_title), ((TextView) screen.findViewById(R.id.no_connection_bottom_title)).getText().toString());
    }
}
