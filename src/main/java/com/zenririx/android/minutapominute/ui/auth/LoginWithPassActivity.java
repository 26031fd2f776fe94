/*
 * Shows an email and password form, sends the credentials to LoginWithPassService and reacts to
 * the result that comes back on EventBus. onCreate fills the email from the launching intent on a
 * fresh start and sets up both CustomEditText fields. The login button stays enabled only while
 * both fields hold text, and this is checked again after every edit. A click on it, or Enter or
 * Done in the password field, starts the service and shows a progress dialog. onLoginFinished,
 * subscribed from onResume until onPause, hides that dialog and then finishes with RESULT_OK,
 * offers password recovery, or shows a network error.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;
import com.zenririx.android.minutapominute.utils.KeyboardUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginWithPassActivity extends BaseActivity
{
    /**
     * Intent extra key for the prefilled email; getIntent writes it and onCreate reads it.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    /**
     * Request code handed to the choice dialog so that onDialogResult can recognise the answer
     * from the password-recovery dialog.
     */
    private static final int DIALOG_PASS_RECOVERY = 1;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.colorHolder) View mColorHolder;
    @BindView(R.id.login_title) TextView mTitle;
    @BindView(R.id.login_subtitle) TextView mSubitle;
    @BindView(R.id.login_button) TextView mLoginButton;
    @BindView(R.id.login_button_help) TextView mHelpButton;
    @BindView(R.id.login_email) CustomEditText mEmail;
    @BindView(R.id.login_pass) CustomEditText mPass;
    @BindView(R.id.image) ImageView mImage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_pass);
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar, TalkBackUtils.isAccessibilityEnabled(this) ? R.string.login_title : null);

        // The email is copied from the intent only on a fresh start, so a recreated activity does
        // not reset the field to the launch value.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            mEmail.setText(intent.getStringExtra(PARAM_EMAIL));
        }

        mPass.setAsPassword();
        mPass.show(getString(R.string.login_hint_pass));
        mEmail.setAsEmail();
        mEmail.show(getString(R.string.login_hint_email));

        // Enter or the keyboard's Done action submits the form while the button is enabled.
        // Returning false leaves the event unconsumed, so default handling still runs (and the key
        // up does not come here).
        mPass.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // A hardware Enter arrives with a non-null event, while the soft keyboard's Done
                // arrives as an actionId. The isEnabled check applies the same rule as
                // evaluateButton, so an empty field is never submitted.
                if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) && mLoginButton.isEnabled()) {
                    onLoginClick();
                }

                return false;
            }
        });

        // showColors calls updateButtonTextColor before evaluateButton has run, so the button text
        // colour here follows the layout's initial enabled state until the evaluation below
        // corrects it.
        showColors();

        mImage.setImageResource(R.drawable.shooty_login);

        // Both watchers re-run evaluateButton after every edit, so the button state tracks what
        // the fields contain.
        mEmail.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                evaluateButton();
            }
        });

        mPass.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                evaluateButton();
            }
        });

        // This evaluation is needed because the email was set from the intent before the watchers
        // were attached, so setting it triggered no check. For example, with a prefilled email and
        // an empty password the button starts disabled.
        evaluateButton();

        // Gives both text views button semantics for TalkBack, using their visible text as the
        // label.
        TalkBackUtils.setViewAsButton(mLoginButton, mLoginButton.getText().toString());
        TalkBackUtils.setViewAsButton(mHelpButton, mHelpButton.getText().toString());
    }

    @Override
    public boolean isSecondaryScreen()
    {
        return true;
    }

    @Override
    public String getScreenName()
    {
        return "Prihlasenie s heslom ";
    }

    @Override
    public void changeNightModeColors()
    {
        // Reapplies every tint after a night-mode switch, including the text colour for the
        // button's enabled or disabled state.
        super.changeNightModeColors();
        showColors();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Because the subscriber is sticky, a LoginResponse posted while this screen was paused is
        // delivered as soon as it registers again.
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

    @Override
    public void onDialogResult(int requestCode, int resultCode)
    {
        super.onDialogResult(requestCode, resultCode);

        // Only the positive answer to the recovery dialog does anything; other request codes and
        // results are left to the base class.
        switch (requestCode)
        {
            case DIALOG_PASS_RECOVERY:
                if (resultCode == ChoiceBottomDialog.BUTTON_POSITIVE) {
                    HtmlActivity.startActivityForUrl(this, "https://account.example/users/users/request-password");
                } break;
        }
    }

    @OnClick(R.id.login_button_help)
    void onHelpClick()
    {
        // Opens the same recovery page as the dialog's positive button, without asking first.
        HtmlActivity.startActivityForUrl(this, "https://account.example/users/users/request-password");
    }

    @OnClick(R.id.login_button)
    void onLoginClick()
    {
        // Hides the keyboard and clears the base class's mEditTextClicked flag before the request
        // starts. The progress dialog stays up until onLoginFinished hides it.
        KeyboardUtils.hideKeyboard(this);
        mEditTextClicked = false;
        LoginWithPassService.login(this, mEmail.getText(), mPass.getText().toString());
        showProgressDialog();
    }

    /**
     * Runs on the main thread because it touches dialogs and finishes the activity. Being sticky,
     * it also receives a response that arrived while the screen was not registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginFinished(LoginWithPassService.LoginResponse response)
    {
        hideProgressDialog();

        // There are three outcomes. Success returns RESULT_OK to the caller, wrong credentials
        // lead to the recovery dialog, and anything else is shown as a network error.
        if (response.isOk())
        {
            setResult(RESULT_OK);
            finish();
        }
        else if (response.isWrongEmailOrPassError())
        {
            getChoiceDialog().showDialog(DIALOG_PASS_RECOVERY, getString(R.string.login_error_title), getString(R.string.login_error_message, "Example News"), getString(R.string.login_reset_password), true);
        }
        else
        {
            response.showNetworkError(this);
        }

        // Removing the sticky event stops it from being delivered again at the next registration,
        // for example after returning from the recovery page, which would repeat this handling.
        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * The button is enabled only when both fields are non-empty; whitespace counts as text here.
     */
    private void evaluateButton()
    {
        if (mEmail.getText().isEmpty() || mPass.getText().isEmpty()) {
            mLoginButton.setEnabled(false);
        } else {
            mLoginButton.setEnabled(true);
        }

        updateButtonTextColor();
    }

    private void showColors()
    {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, null);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubitle);
        updateButtonTextColor();
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mLoginButton);
        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mHelpButton);
        BaseApplication.getInstance().getColoringUtils().ripple(mHelpButton);
        mEmail.showColors();
        mPass.showColors();
    }

    /**
     * Enabled text uses the theme's always-white tint, while disabled text uses the fixed
     * color_white_50_opacity resource. Callers must update the enabled state before calling this.
     */
    private void updateButtonTextColor()
    {
        if (mLoginButton.isEnabled()) {
            BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mLoginButton);
        } else {
            mLoginButton.setTextColor(getResources().getColor(R.color.color_white_50_opacity));
        }
    }

    /**
     * Builds the launch intent with the email to prefill.
     */
    public static Intent getIntent(Context context, String username)
    {
        Intent intent = new Intent(context, LoginWithPassActivity.class);
        intent.putExtra(PARAM_EMAIL, username);
        return intent;
    }

    /**
     * Starts the activity for a result, so the caller receives the RESULT_OK that onLoginFinished
     * sets on success.
     */
    public static void startActivity(AppCompatActivity activity, String username, int requestCode)
    {
        activity.startActivityForResult(getIntent(activity, username), requestCode);
    }
}
