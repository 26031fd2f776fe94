/*
 * Collects an email address and starts either registration or sign-in, and also offers Google
 * sign-in. The entered email goes to UserCreateService, whose response arrives as a sticky
 * EventBus event. That response opens the registration-success screen, the magic-link login
 * screen, a wrong-email dialog or a network error. Google sign-in runs through the Google client
 * intent, and the returned tokens go to GoogleLoginService, whose response arrives the same way.
 * The subscription exists only between onResume and onPause, and because the events are sticky, a
 * response posted while paused is delivered on the next resume. Completing login by any route
 * returns RESULT_LOGGED_IN, and skipping returns RESULT_CONTINUE_WHOUT_LOGGIN.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.newauth.auth.GoogleLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.UserCreateService;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;
import com.zenririx.android.minutapominute.utils.KeyboardUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activita sluzi ako zaciatok pre prihlasenie a registraciu.
 * Nie je to login activita, ale aktivita kde sa filtruje ci dany email sa nachadza v databaze.
 */
public class RegisterLauncherActivity extends BaseActivity {

    /**
     * Intent extra key for an email that pre-fills the input; getIntent is the only place that
     * writes it.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    /**
     * Request codes for the child activities, each checked separately in onActivityResult.
     */
    private static final int ACTIVITY_LOGIN_MAGIC_LINK = 1;
    private static final int ACTIVITY_REGISTRATION_SUCCESS = 2;
    private static final int ACTIVITY_GOOGLE_LOGIN = 3;

    /**
     * Results for the caller: logged in by any route, or the user chose to go on without an
     * account.
     */
    public static final int RESULT_LOGGED_IN = 100;
    public static final int RESULT_CONTINUE_WHOUT_LOGGIN = 101;

    @BindView(R.id.colorHolder)
    View mColorHolder;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.register_launcher_title)
    TextView mTitle;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.register_launcher_subtitle)
    TextView mSubitle;
    @BindView(R.id.register_launcher_email)
    CustomEditText mEmail;
    @BindView(R.id.register_launcher_button)
    TextView mButton;
    @BindView(R.id.register_launcher_agreement)
    TextView mAgreementLabel;
    @BindView(R.id.register_launcher_agreement_policy)
    TextView mAgreementTermsLabel;
    @BindView(R.id.register_launcher_without_login)
    TextView mContinueWithoutLogin;
    @BindView(R.id.register_launcher_separator_holder)
    View mSeparatorHolder;
    @BindView(R.id.register_launcher_google_button)
    View mGoogleSignInButton;
    @BindView(R.id.register_launcher_separator_text)
    TextView mSeparatorText;
    @BindView(R.id.register_launcher_separator_left)
    View mSeparatorLeft;
    @BindView(R.id.register_launcher_separator_right)
    View mSeparatorRight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_launcher);

        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar, R.string.login_screen_title);

        // The toolbar, and with it the back arrow, stays visible only when TalkBackUtils reports
        // accessibility as enabled.
        if (!TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbar.setVisibility(View.GONE);
        } 

        // The image is hidden only on non-tablet devices in landscape; tablets keep it in either
        // orientation.
        if (!BaseApplication.getInstance().isRunningOnTablet()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mImage.setVisibility(View.GONE);
        }

        String email = getIntent().getStringExtra(PARAM_EMAIL);

        // A null or empty extra leaves the field untouched, which is always the case for both
        // startActivity variants because they pass null.
        if (!TextUtils.isEmpty(email)) {
            mEmail.setText(email);
        }

        mEmail.setAsEmail();
        mEmail.show(getString(R.string.login_hint_email));

        TalkBackUtils.addUnderlineToTextIfNeeded(mAgreementTermsLabel);
        TalkBackUtils.setViewAsLink(mAgreementTermsLabel, mAgreementTermsLabel.getText().toString());

        mAgreementTermsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.startActivityForUrl(RegisterLauncherActivity.this, "https://newsdaily.example/vseobecne-obchodne-podmienky");
            }
        });

        showColors();
        mImage.setImageResource(R.drawable.shooty_login);

        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());
        TalkBackUtils.setViewAsButton(mContinueWithoutLogin, mContinueWithoutLogin.getText().toString());
        TalkBackUtils.setViewAsButton(mGoogleSignInButton, getString(R.string.register_launcher_login_with_google));

        // The progress dialog opens before the Google chooser is launched, and the
        // ACTIVITY_GOOGLE_LOGIN branch of onActivityResult hides it first thing.
        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                Intent signInIntent = BaseApplication.getInstance().getGoogleLoginManager().getClient().getSignInIntent();
                startActivityForResult(signInIntent, ACTIVITY_GOOGLE_LOGIN);
            }
        });

        // The separator and the Google button are hidden while the keyboard is visible and shown
        // again when it closes.
        KeyboardUtils.onKeyboardVisibilityListener(getWindow().getDecorView(), new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChange(boolean isShowing) {
                if (isShowing) {
                    mSeparatorHolder.setVisibility(View.GONE);
                    mGoogleSignInButton.setVisibility(View.GONE);

                } else {
                    mSeparatorHolder.setVisibility(View.VISIBLE);
                    mGoogleSignInButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only afterTextChanged does any work, checking the button state again after each edit.
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                evaluateButton();
            }
        });

        // Initial check, so that both a pre-filled field and an empty field set the button state
        // before any edit.
        evaluateButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here also delivers any sticky response that was posted while the activity
        // was paused, for example while a child activity was in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from unregister is swallowed, so onPause carries on regardless.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e){}

    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public String getScreenName() {
        return "Prihlasenie / Registracia";
    }

    @OnClick(R.id.register_launcher_button)
    void onLoginRegisterClick() {
        // The email text is sent as entered; the service's response may report it as wrong, and
        // the button is enabled only for non-empty text.
        KeyboardUtils.hideKeyboard(this);
        mEditTextClicked = false;
        UserCreateService.createUser(RegisterLauncherActivity.this, mEmail.getText());

        // The progress dialog stays open until onCreateUserFinish hides it.
        showProgressDialog();
    }

    @OnClick(R.id.register_launcher_without_login)
    void onContinueWithoutLoginClick() {
        finishProcess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The magic-link and registration-success children finish this screen as logged in only
        // when they return RESULT_OK; any other result leaves the user here to try again.
        if (requestCode == ACTIVITY_LOGIN_MAGIC_LINK && resultCode == Activity.RESULT_OK) {
            finishLoginProces();
        }

        if (requestCode == ACTIVITY_REGISTRATION_SUCCESS && resultCode == Activity.RESULT_OK) {
            finishLoginProces();
        }

        // This branch runs for every result code, and getSignedInAccountFromIntent turns a
        // canceled or failed sign-in into the ApiException handled below.
        if (requestCode == ACTIVITY_GOOGLE_LOGIN) {
            hideProgressDialog();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                String serverToken = account.getServerAuthCode();
                // Both tokens go to GoogleLoginService, and the progress dialog is shown again
                // until onGoogleLoginFinish hides it.
                GoogleLoginService.launchGoogleLogin(this, idToken, serverToken);
                showProgressDialog();
            } catch (ApiException e) {
                int statusCode = e.getStatusCode();
                // The error view is queued on the current thread's handler instead of being shown
                // at once, and an exception while showing it is recorded to Crashlytics instead of
                // propagating.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Status 7 shows the error view with no message, 12501 shows nothing,
                            // and any other code shows a message containing the code and the
                            // status.
                            if (statusCode == 7) {
                                showNetworkErrorView(null);
                            } else if (statusCode != 12501) {
                                // nenastava ak si user sam rusi registraciu
                                showNetworkErrorView("Google sign in failed with code " + statusCode + " and status: " + e.getStatus());
                            }
                        } catch (Exception e1){
                            FirebaseCrashlytics.getInstance().recordException(e1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread and checks the outcomes in order: ok, email taken, wrong email,
     * otherwise a network error. For example, an already registered email makes isEmailTaken true,
     * which opens the magic-link screen with the same email under ACTIVITY_LOGIN_MAGIC_LINK.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCreateUserFinish(UserCreateService.UserCreateResponse response) {
        if (response.isOk()) {
            RegistrationSuccessActivity.startActivity(this, mEmail.getText(), ACTIVITY_REGISTRATION_SUCCESS);
        } else if (response.isEmailTaken()) {
            MagicLinkActivity.startActivity(this, mEmail.getText(), null, ACTIVITY_LOGIN_MAGIC_LINK);
        } else if (response.isWrongEmail()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.wrong_email_title)
                    .content(getString(R.string.wrong_email_message, mEmail.getText().toString()))
                    .cancelable(true)
                    .positiveText(R.string._ok)
                    .build()
                    .show();
        } else {
            response.showNetworkError(this);
        }
        // The progress dialog is hidden for every outcome.
        hideProgressDialog();

        // Removing the sticky event keeps it from being delivered again at the next register in
        // onResume, which would repeat the same navigation.
        EventBus.getDefault().removeStickyEvent(response);

    }

    /**
     * When the backend login fails, the Google client is also signed out, so that account is not
     * kept signed in on the client after a rejected login.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGoogleLoginFinish(GoogleLoginService.GoogleLoginResponse response) {
        if (response.isOk()) {
            finishLoginProces();
        } else {
            response.showNetworkError(this);
            BaseApplication.getInstance().getGoogleLoginManager().signOut();
        }
        hideProgressDialog();

        EventBus.getDefault().removeStickyEvent(response);

    }


    /**
     * Any non-empty text enables the button, including whitespace only, so " " enables it. The
     * text color is updated afterwards because it depends on the enabled state.
     */
    private void evaluateButton() {
        if (mEmail.getText().isEmpty()) {
            mButton.setEnabled(false);
        } else {
            mButton.setEnabled(true);
        }
        updateButtonTextColor();
    }

    /**
     * setResult comes before finish so the caller receives RESULT_CONTINUE_WHOUT_LOGGIN and not a
     * canceled result.
     */
    private void finishProcess() {
        setResult(RESULT_CONTINUE_WHOUT_LOGGIN);
        finish();
    }

    /**
     * Shared end of the magic-link, registration and Google routes; the result is set before
     * finishing.
     */
    private void finishLoginProces() {
        setResult(RESULT_LOGGED_IN);
        finish();
    }

    /**
     * Applies theme colors and runs again from changeNightModeColors. updateButtonTextColor is
     * called here so the button text matches its current enabled state in the new theme.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mAgreementLabel);
        BaseApplication.getInstance().getColoringUtils().tintTextRedAlways(mAgreementTermsLabel);

        mEmail.showColors();

        updateButtonTextColor();

        BaseApplication.getInstance().getColoringUtils().tintRedButton(mButton);
        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mContinueWithoutLogin);
        BaseApplication.getInstance().getColoringUtils().ripple(mContinueWithoutLogin);
        BaseApplication.getInstance().getColoringUtils().ripple(mAgreementTermsLabel);

        // The separator colors follow the dark-mode flag; both sides get the same color, since the
        // right side's negated condition just swaps the branches.
        mSeparatorText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.settings_icon_dark : R.color.settings_icon));
        mSeparatorLeft.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.topic_border_color_dark : R.color.topic_border_color);
        mSeparatorRight.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.color.topic_border_color : R.color.topic_border_color_dark);
    }

    /**
     * Enabled buttons get white text, and disabled ones get the color_white_50_opacity resource.
     */
    private void updateButtonTextColor() {
        if (mButton.isEnabled()) {
            BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
        } else {
            mButton.setTextColor(getResources().getColor(R.color.color_white_50_opacity));
        }
    }

    /**
     * prefillEmail may be null, in which case onCreate leaves the field unfilled.
     */
    public static Intent getIntent(Context context, String prefillEmail) {
        Intent intent = new Intent(context, RegisterLauncherActivity.class);
        intent.putExtra(PARAM_EMAIL, prefillEmail);

        return intent;
    }

    /**
     * A plain start delivers no result codes; the requestCode overload returns them to the caller.
     */
    public static void startActivity(Context context) {
        context.startActivity(getIntent(context, null));
    }

    public static void startActivity(AppCompatActivity context, int requestCode) {
        context.startActivityForResult(getIntent(context, null), requestCode);
    }
}
