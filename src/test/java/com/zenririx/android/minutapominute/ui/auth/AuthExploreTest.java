package com.zenririx.android.minutapominute.ui.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AuthExploreTest {

    @Rule
    public AppRule app = new AppRule();

    void p(Object o) { System.out.println("XX " + o); }

    @Test
    public void explore2() {
        RegisterLauncherActivity l3 = app.start(RegisterLauncherActivity.class);
        // google
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g1", "google-id-token-peter", "peter.horvath@example.sk", "Peter", null, null, null, 4102444800L, "obf", new HashSet<>());
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", account);
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        l3.onActivityResult(3, Activity.RESULT_OK, data);
        app.settle();
        p("google " + BaseApplication.getInstance().getAppData().getLoggedUser() + " result " + shadowOf(l3).getResultCode());

        // without login + terms
        RegisterLauncherActivity l4 = app.start(RegisterLauncherActivity.class);
        l4.findViewById(R.id.register_launcher_agreement_policy).performClick();
        p("terms " + shadowOf(l4).getNextStartedActivity().getExtras());
        l4.findViewById(R.id.register_launcher_without_login).performClick();
        p("without " + shadowOf(l4).getResultCode());

        // profile
        MainActivity main = app.start(MainActivity.class);
        app.settle();
        p("drawer user " + ((TextView) main.findViewById(R.id.navigation_user_name)).getText() + " / " + ((TextView) main.findViewById(R.id.navigation_user_subscription)).getText());
        main.findViewById(R.id.navigation_user_holder).performClick();
        ProfileActivity profile = (ProfileActivity) app.startNext();
        p("profile title " + ((TextView) profile.findViewById(R.id.profile_title)).getText() + " | " + ((TextView) profile.findViewById(R.id.profile_subtitle)).getText());
        profile.findViewById(R.id.profile_button).performClick(); app.idle();
        p("web " + shadowOf(profile).getNextStartedActivity().getExtras());
        profile.findViewById(R.id.logout).performClick(); app.idle();
        profile.findViewById(R.id.choice_dialog_positive).performClick();
        p("logout " + shadowOf(profile).getResultCode() + " logged " + BaseApplication.getInstance().isUserLoggedIn() + " subs " + BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size());
    }

    @Test
    public void exploreOld() {
        LoginRegisterActivity.start(app.start(MainActivity.class));
        LoginRegisterActivity lr = (LoginRegisterActivity) app.startNext();
        android.widget.EditText email = lr.findViewById(R.id.loginRegisterEmail);
        email.setText("zly");
        lr.findViewById(R.id.loginRegisterButton).performClick(); app.idle();
        p("err " + email.getError());
        email.setText("stary.citatel@example.sk");
        lr.findViewById(R.id.loginRegisterButton).performClick(); app.idle();
        app.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        p("reg dialog " + d + " logged " + BaseApplication.getInstance().isUserLoggedIn());
        ((com.afollestad.materialdialogs.MaterialDialog) d).getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();
        p("reg result " + shadowOf(lr).getResultCode() + " " + lr.isFinishing());
        BaseApplication.getInstance().getAppData().logout();
        LoginRegisterActivity lr2 = app.start(LoginRegisterActivity.class);
        email = lr2.findViewById(R.id.loginRegisterEmail);
        email.setText("jana.novakova@example.sk");
        lr2.findViewById(R.id.loginRegisterButton).performClick(); app.idle();
        app.settle();
        d = ShadowDialog.getLatestDialog();
        p("taken dialog " + d);
        ((com.afollestad.materialdialogs.MaterialDialog) d).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        android.widget.EditText pass = lr2.findViewById(R.id.loginRegisterPass);
        p("mode pass vis " + lr2.findViewById(R.id.loginRegisterPassHolder).getVisibility());
        pass.setText("zle");
        lr2.findViewById(R.id.showPassIcon).performClick(); app.idle();
        p("shown " + pass.getTransformationMethod());
        lr2.findViewById(R.id.loginRegisterButton).performClick(); app.idle();
        app.settle();
        d = ShadowDialog.getLatestDialog();
        p("wrong dialog " + d);
        ((com.afollestad.materialdialogs.MaterialDialog) d).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        p("reset " + shadowOf(lr2).getNextStartedActivity());
        pass.setText("Heslo123");
        lr2.findViewById(R.id.loginRegisterButton).performClick(); app.idle();
        app.settle();
        p("login " + shadowOf(lr2).getResultCode() + " " + BaseApplication.getInstance().getAppData().getLoggedUser().email);
        TextView terms = lr2.findViewById(R.id.loginRegisterTerms);
        p("terms " + terms.getText());
        // offline
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) BaseApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lr2.findViewById(R.id.loginRegisterButton).performClick(); app.idle();
        p("offline ok");
    }

    @Test
    public void exploreToken() {
        com.zenririx.android.minutapominute.models.DennikUser user = new com.zenririx.android.minutapominute.models.DennikUser();
        user.id = "1"; user.email = "jana.novakova@example.sk"; user.token = "token-jana-1";
        BaseApplication.getInstance().getAppData().saveLoggedUser(user);
        BaseApplication.getInstance().getAppData().mLoggedUser = null;
        p("restart " + BaseApplication.getInstance().getAppData().getLoggedUser().token);
        app.server.revokeToken("token-jana-1");
        MainActivity main = app.start(MainActivity.class);
        app.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        p("logout dialog " + d + " logged " + BaseApplication.getInstance().isUserLoggedIn() + " " + app.server.requests());
    }
}
