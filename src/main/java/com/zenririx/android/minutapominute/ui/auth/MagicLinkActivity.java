/*
 * Lets a user whose email is already known either request a sign-in link by email or go to the
 * password form. When it is launched with a token, it signs in with that token straight away.
 * onCreate reads the email and token from the intent and, on a fresh start with a non-empty token,
 * starts MagicLinkLoginService. The buttons start SendMagicLinkService or LoginWithPassActivity.
 * Service results arrive as sticky EventBus events while the screen is resumed; each handler hides
 * the progress dialog, reacts, then removes the event. A successful password login returns through
 * onActivityResult and is passed on as RESULT_OK.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.newauth.auth.MagicLinkLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.SendMagicLinkService;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.utils.IntentUtils;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicLinkActivity extends BaseActivity
{
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_TOKEN_TO_LOGIN_WITH = "PARAM_TOKEN_TO_LOGIN_WITH";

    /**
     * Both constants are 1 without clashing, because one is a dialog request code and the other an
     * activity request code, and each is checked by a different callback.
     */
    private static final int DIALOG_MAGIC_LINK_SUCCESS = 1;
    private static final int ACTIVITY_LOGIN_WITH_PASS = 1;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.colorHolder) View mColorHolder;
    @BindView(R.id.magic_link_title) TextView mTitle;
    @BindView(R.id.magic_link_subtitle) TextView mSubitle;
    @BindView(R.id.magic_link_button) TextView mButton;
    @BindView(R.id.magic_link_login_with_pass) TextView mLoginWithPass;
    @BindView(R.id.magic_link_image) ImageView mMagicLinkImage;

    /**
     * Read again from the intent on every onCreate and used for sending the link, prefilling the
     * password screen and building the subtitle.
     */
    private String mEmail;
    /**
     * A non-empty token means the screen was opened to sign in with it; this also changes what the
     * back button does.
     */
    private String mTokenToLoginWith;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_link);
        ButterKnife.bind(this);

        mEmail = getIntent().getStringExtra(PARAM_EMAIL);
        mTokenToLoginWith = getIntent().getStringExtra(PARAM_TOKEN_TO_LOGIN_WITH);

        // The fresh-start check keeps the token login from being sent again on recreation. A
        // result that is still pending arrives as a sticky event instead.
        if (savedInstanceState == null && !TextUtils.isEmpty(mTokenToLoginWith)) {
            loginWithToken(mTokenToLoginWith);
        }

        setupToolbarNavigationBack(mToolbar, TalkBackUtils.isAccessibilityEnabled(this) ? R.string.magic_link_title : null);
        showColors();

        mMagicLinkImage.setImageResource(R.drawable.shooty_magic);

        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());
        TalkBackUtils.setViewAsButton(mLoginWithPass, mLoginWithPass.getText().toString());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // After a token launch, going back also opens RegisterLauncherActivity for the same email
        // instead of only closing this screen.
        if (!TextUtils.isEmpty(mTokenToLoginWith)) {
            startActivity(RegisterLauncherActivity.getIntent(this, mEmail));
        }
    }

    @Override
    public boolean isSecondaryScreen()
    {
        return true;
    }

    @Override
    public String getScreenName()
    {
        return "Magic link";
    }

    @Override
    public void changeNightModeColors()
    {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // LoginWithPassActivity sets RESULT_OK only on a successful login, so this screen then
        // closes with RESULT_OK as well. A cancelled password screen leaves this one open.
        if (requestCode == ACTIVITY_LOGIN_WITH_PASS && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode)
    {
        super.onDialogResult(requestCode, resultCode);

        switch (requestCode)
        {
            case DIALOG_MAGIC_LINK_SUCCESS:
                // The positive button on the success dialog opens an email app so the user can
                // find the link.
                if (resultCode == ChoiceBottomDialog.BUTTON_POSITIVE) {
                    IntentUtils.openEmailApp(this);
                } break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registering here delivers any sticky response that was posted while the screen was
        // paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Any exception from unregistering is swallowed, so onPause carries on.
        try
        {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e)
        {
            // nothing
        }
    }

    @OnClick(R.id.magic_link_button)
    void onSendMagicLinkClick()
    {
        // Sends the link to the email taken from the intent; onMagicLinkSend hides the progress
        // dialog again.
        SendMagicLinkService.sendMagicLink(this, mEmail);
        showProgressDialog();
    }

    @OnClick(R.id.magic_link_login_with_pass)
    void onLoginWithPassClick()
    {
        // Uses ACTIVITY_LOGIN_WITH_PASS so that onActivityResult can pass a successful password
        // login on to this screen's caller.
        LoginWithPassActivity.startActivity(this, mEmail, ACTIVITY_LOGIN_WITH_PASS);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMagicLinkSend(SendMagicLinkService.SendMagicLinkResponse response)
    {
        hideProgressDialog();

        // On success a choice dialog offers to open the email app, and its answer comes back
        // through onDialogResult.
        if (response.isOk())
        {
            getChoiceDialog().showDialog(DIALOG_MAGIC_LINK_SUCCESS, getString(R.string.magic_link_success_title), getString(R.string.magic_link_success_message), getString(R.string.magic_link_success_button), true);
        }
        else
        {
            response.showNetworkError(this);
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMagicLoginResponse(MagicLinkLoginService.MagicLinkLoginResponse response)
    {
        hideProgressDialog();

        // A successful token login finishes the screen without setting a result, unlike the
        // password path.
        if (response.isOk())
        {
            finish();
        }
        else
        {
            response.showNetworkError(this);
        }

        // Removing the sticky event keeps it from being handled again at the next registration.
        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * The progress dialog shown here is hidden by onMagicLoginResponse.
     */
    private void loginWithToken(String token)
    {
        MagicLinkLoginService.login(this, token);
        showProgressDialog();
    }

    private void showColors()
    {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, null);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubitle);
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mButton);
        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mLoginWithPass);
        BaseApplication.getInstance().getColoringUtils().ripple(mLoginWithPass);
        // Runs after the subtitle tint and replaces its text with the resource string, the email
        // filled in, drawn in the login text colour.
        StringUtils.showColoredText(mSubitle, getString(R.string.magic_link_subtitle, mEmail), BaseApplication.getInstance().getColoringUtils().getLoginTextColor());
    }

    /**
     * The token may be null for the ordinary email flow; only a non-empty token triggers a login
     * in onCreate.
     */
    public static Intent getIntent(AppCompatActivity activity, String username, String tokenToLogin)
    {
        Intent intent = new Intent(activity, MagicLinkActivity.class);
        intent.putExtra(PARAM_EMAIL, username);
        intent.putExtra(PARAM_TOKEN_TO_LOGIN_WITH, tokenToLogin);
        return intent;
    }

    public static void startActivity(AppCompatActivity activity, String username, String tokenToLogin)
    {
        activity.startActivity(getIntent(activity, username, tokenToLogin));
    }

    /**
     * Same launch, but for a result, so the caller can receive the RESULT_OK passed on from the
     * password login.
     */
    public static void startActivity(AppCompatActivity activity, String username, String tokenToLogin, int requestCode)
    {
        activity.startActivityForResult(getIntent(activity, username, tokenToLogin), requestCode);
    }
}
