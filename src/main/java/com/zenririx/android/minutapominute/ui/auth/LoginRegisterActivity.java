/*
 * Lets the user either register with only an e-mail address or log in with e-mail and password on
 * one screen, switching between the two with a label. mIsLoginMode decides which widgets are
 * visible, when the action button is enabled and which service the button starts, and it survives
 * recreation through the saved bundle. Requests go to LoginService or RegisterService while a
 * progress dialog is shown, and their answers come back as sticky EventBus events, handled once
 * the screen is registered in onResume. A success sets RESULT_OK and finishes the screen, while
 * failures show dialogs or the no-connection view.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.auth.LoginService;
import com.zenririx.android.minutapominute.services.auth.RegisterService;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginRegisterActivity extends BaseActivity {

    /**
     * Bundle key under which onSaveInstanceState stores mIsLoginMode, so onCreate can restore the
     * same mode after the activity is recreated.
     */
    private static final String BUNDLE_MODE = "BUNDLE_MODE";

    /**
     * Filled in by ButterKnife.bind in onCreate; none of the bound views may be touched before
     * that call.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.loginRegisterHolder)
    View mHolder;
    @BindView(R.id.loginRegisterButton)
    Button mLoginRegisterButton;
    @BindView(R.id.loginRegisterSubtitle)
    TextView mSubtitle;
    @BindView(R.id.loginRegisterTerms)
    TextView mTerms;
    @BindView(R.id.loginRegisterModeChange)
    TextView mModeChangeLabel;

    @BindView(R.id.loginRegisterEmail)
    EditText mEmail;
    @BindView(R.id.loginRegisterPass)
    EditText mPass;
    @BindView(R.id.loginRegisterPassHolder)
    View mPassHolder;

    /**
     * Padded in onCreate with the app-wide main padding on the left and right and the common
     * padding on top and bottom.
     */
    @BindView(R.id.padding_holder)
    View mPaddingHolder;

    /**
     * Views of the bottom no-connection bar; onCreate hides its holder and offset view, and
     * updateNoDataColors tints them and makes the icon retry the action.
     */
    @BindView(R.id.no_connection_bottom_title)
    TextView mBottomNoConnectionTitle;
    @BindView(R.id.no_connection_bottom_message)
    TextView mBottomNoConnectionMessage;
    @BindView(R.id.no_connection_bottom_icon)
    ImageView mBottomNoConnectionImage;
    @BindView(R.id.no_connection_bottom_holder)
    View mBottomNoConnectionHolder;
    @BindView(R.id.no_connection_bottom_offset_view)
    View mBottomNoConnectionOffsetView;
    @BindView(R.id.no_connection_bottom_icon_holder)
    View mBottomNoConnectionIconHolder;

    @BindView(R.id.showPassIcon)
    ImageView mShowPassIcon;

    /**
     * False by default, so a fresh screen opens in register mode; flipped only by
     * onModeChangeClick and otherwise restored from BUNDLE_MODE.
     */
    private boolean mIsLoginMode = false;

    /**
     * Starts the screen when no result is needed back.
     */
    public static void start(final Context ctx) {
        ctx.startActivity(new Intent(ctx, LoginRegisterActivity.class));
    }

    /**
     * Starts the screen from a fragment, so that fragment's onActivityResult gets requestCode,
     * with RESULT_OK only after a successful login or registration.
     */
    public static void start(final Context ctx, final Fragment parentFragment, final int requestCode) {
        parentFragment.startActivityForResult(new Intent(ctx, LoginRegisterActivity.class), requestCode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout picks it up.
        BaseApplication.getInstance().getColoringUtils().setTheme(this, usesRedToolbar());

        setContentView(R.layout.activity_login_register);
        // Binds every @BindView field and @OnClick handler; all the code below relies on these
        // views.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle("Example Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After the up arrow exists: tintToolbar colours the navigation icon.
        showColors();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Only a recreated activity has a bundle; a fresh one keeps the register-mode default.
        if (savedInstanceState != null) {
            mIsLoginMode = savedInstanceState.getBoolean(BUNDLE_MODE);
        }

        if (mIsLoginMode) {
            showLoginMode();
        } else {
            showRegisterMode();
        }

        // The no-connection bar starts hidden.
        mBottomNoConnectionHolder.setVisibility(View.GONE);
        mBottomNoConnectionOffsetView.setVisibility(View.GONE);

        // Masked from the start; onShowPassClick reads a non-null transformation as meaning the
        // password is hidden.
        mPass.setTransformationMethod(new PasswordTransformationMethod());

        // E-mail edits always re-evaluate the button, because both modes need a non-empty address.
        mEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                evaluateButtonState();
            }
        });
        // Password edits matter only in login mode; in register mode the field is hidden and
        // evaluateButtonState ignores it.
        mPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (mIsLoginMode) {
                    evaluateButtonState();
                }
            }
        });

        // Computes the first enabled state from the current field contents; with both fields empty
        // the button starts disabled.
        if (savedInstanceState == null) {
            evaluateButtonState();
        }

        // Builds the terms line: the lead text in the subtitle colour, then a red policy link
        // whose PolicyClicableSpan calls openPolicy. Both colours follow dark mode.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final SpannableString lead = new SpannableString(getString(R.string.register_enter_mail_policy) + " ");
        lead.setSpan(new ForegroundColorSpan(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.subtitleNight : R.color.subtitle)),
                     0,
                     lead.length(),
                     0);
        builder.append(lead);
        final SpannableString link = new SpannableString(getString(R.string.register_policy));
        link.setSpan(new PolicyClicableSpan(),
                     0,
                     link.length(),
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        link.setSpan(new ForegroundColorSpan(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.redNight : R.color.red)),
                     0,
                     link.length(),
                     0);
        builder.append(link);

        mTerms.setText(builder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());

        mPaddingHolder.setPadding(BaseApplication.getInstance().getPaddingData().getMainPadding(),
                                  BaseApplication.getInstance().getPaddingData().getCommonPadding(),
                                  BaseApplication.getInstance().getPaddingData().getMainPadding(),
                                  BaseApplication.getInstance().getPaddingData().getCommonPadding());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_MODE, mIsLoginMode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The subscribers are sticky, so an answer posted while the screen was paused is delivered
        // right after this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A failure to unregister is logged through CrashlyticsUtils instead of ending the pause
        // with an exception.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login_register, menu);

        menu.findItem(R.id.action_logo).setTitle("News.example");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item, handled or not, is reported as consumed; the up arrow is served by the
        // toolbar listener set in onCreate.
        if (item.getItemId() == R.id.action_logo) {
            openPolicy();
        }

        return true;
    }

    @Override
    protected void changeNightModeColors() {
        // Runs when night mode changes; showColors reads isDarkModeActive again so the tinted
        // views follow the new mode.
        super.changeNightModeColors();

        showColors();
    }

    @OnClick(R.id.loginRegisterButton)
    void onLoginRegisterClick() {
        // An invalid address stops here with an inline error on the field; nothing is sent and no
        // dialog is shown.
        if (!StringUtils.isEmailValid(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.login_email_invalid));

            return;
        }

        // Register sends only the e-mail, and the password is read only in login mode. The
        // progress dialog stays up until onLoginFinished or onRegisterFinished hides it.
        if (NetworkingUtils.isConnected(this)) {
            if (mIsLoginMode) {
                showProgressDialog(getString(R.string.login_progress));
                LoginService.login(this, mEmail.getText().toString(), mPass.getText().toString());
            } else {
                showProgressDialog(getString(R.string.register_progress));
                RegisterService.register(this, mEmail.getText().toString());
            }
        } else {
            // When offline, the no-connection view is shown with a null message; its icon, wired
            // in updateNoDataColors, calls this method again to retry.
            showNetworkErrorView(null);
        }
    }

    @OnClick(R.id.loginRegisterModeChange)
    void onModeChangeClick() {
        // The views are switched before the flag, and the button is then re-evaluated because the
        // modes need different fields: with an e-mail typed and an empty password, switching to
        // login disables it.
        if (mIsLoginMode) {
            showRegisterMode();

            mIsLoginMode = false;
        } else {
            showLoginMode();

            mIsLoginMode = true;
        }

        evaluateButtonState();
    }

    @OnClick(R.id.showPassIcon)
    void onShowPassClick() {
        // A null transformation means the password is showing, so this masks it again; otherwise
        // it reveals the text and swaps the icon.
        if (mPass.getTransformationMethod() == null) {
            mPass.setTransformationMethod(new PasswordTransformationMethod());
            mShowPassIcon.setImageResource(R.drawable.ic_show_pass_on);
        } else {
            mPass.setTransformationMethod(null);
            mShowPassIcon.setImageResource(R.drawable.ic_show_pass_off);
        }

        // Puts the cursor back at the end of the text after the transformation change.
        mPass.setSelection(mPass.getText().length());
    }

    /**
     * Delivered on the main thread, so it may touch views; a login answer that arrived while
     * paused is handled on resume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginFinished(final LoginService.LoginResponse event) {
        hideProgressDialog();

        // Cases are tried in order: success, wrong credentials, network error, and any other
        // failure shows the error message carried by the event.
        if (event.isOk()) {
            BaseApplication.getInstance().getAnalyticsTrackers().logLogin("email");

            setResult(RESULT_OK);
            finish();
        } else if (event.isWrongEmailOrPassError()) {
            final MaterialDialog dialog = showDialogErrorMessage(getString(R.string.login_error_title), getString(R.string.login_error_message, "Example News"));

            // Positive opens the password-reset page in a browser; negative has no callback of its
            // own.
            dialog.setActionButton(DialogAction.POSITIVE, R.string.login_reset_password);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string._cancel);

            dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://predplatne.news.example/users/users/request-password"));
                    startActivity(i);
                }
            });
        } else if (event.isNetworkError()) {
            showNetworkErrorView(null);
        } else {
            showNetworkErrorView(event.getErrorMessage());
        }

        // Removed after handling so that the same answer is not delivered again on the next
        // onResume.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRegisterFinished(final RegisterService.RegisterResponse event) {
        // Hidden on every answer: the progress dialog can't be cancelled, and left up under the
        // taken-e-mail dialog it would block the switch to login.
        hideProgressDialog();
        if (event.isOk()) {
            BaseApplication.getInstance().getAnalyticsTrackers().logSignup();

            final MaterialDialog dialog = showDialogErrorMessage(getString(R.string.register_success_title, "Example Account"),
                                                                 getString(R.string.register_success_message, mEmail.getText().toString()));
            // Can't be cancelled, so only the OK button closes it, and that sets RESULT_OK and
            // finishes the screen.
            dialog.setCancelable(false);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string._ok);

            dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (event.isEmailTaken()) {
            final MaterialDialog dialog = showDialogErrorMessage(getString(R.string.register_email_taken_title), getString(R.string.register_email_taken_message));

            dialog.setActionButton(DialogAction.POSITIVE, R.string.register_email_taken_button_login);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.register_email_taken_button_change);

            // Positive switches to login mode through onModeChangeClick and keeps the typed
            // e-mail, so only the password is still needed.
            dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                    onModeChangeClick();
                }
            });

            // Negative waits 500 ms, then focuses the e-mail field and forces the soft keyboard
            // open; the null check skips this if unbind has cleared mEmail in the meantime.
            dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull final MaterialDialog materialDialog, @NonNull final DialogAction dialogAction) {
                    mEmail.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mEmail != null) {
                                mEmail.requestFocus();

                                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                imm.toggleSoftInputFromWindow(mEmail.getApplicationWindowToken(),
                                                              InputMethodManager.SHOW_FORCED,
                                                              0);
                            }
                        }
                    }, 500);
                }
            });
        } else {
            hideProgressDialog();

            if (event.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(event.getErrorMessage());
            }
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Login mode shows the password row and hides the terms line, and the mode label then offers
     * registration.
     */
    private void showLoginMode() {
        mSubtitle.setText(getString(R.string.login_subtitle, "Example News"));
        mLoginRegisterButton.setText(R.string.login_button);
        mPassHolder.setVisibility(View.VISIBLE);
        mTerms.setVisibility(View.GONE);
        mModeChangeLabel.setText(R.string.register_action);
    }

    /**
     * Register mode hides the password row, since registration sends only the e-mail, and shows
     * the terms line.
     */
    private void showRegisterMode() {
        mSubtitle.setText(getString(R.string.register_subtitle, "Example News"));
        mLoginRegisterButton.setText(R.string.register_button);
        mPassHolder.setVisibility(View.GONE);
        mTerms.setVisibility(View.VISIBLE);
        mModeChangeLabel.setText(R.string.login_action);
    }

    /**
     * Applies every colour that depends on dark mode; called from onCreate and again from
     * changeNightModeColors.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);

        mModeChangeLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.redNight : R.color.red));
        mModeChangeLabel.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bookmark_selector_dark : R.drawable.bookmark_selector);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubtitle);

        updateNoDataColors();
    }

    private void evaluateButtonState() {
        if (mIsLoginMode) {
            // Only emptiness is checked here, and the address format is checked on click: e.g.
            // "a@b" with an empty password enables the button in register mode but not in login
            // mode.
            setButtonEnabled(mEmail.length() > 0 && mPass.getText().length() > 0);
        } else {
            setButtonEnabled(mEmail.length() > 0);
        }
    }

    /**
     * The disabled state also shows as text at 40 % white instead of full white.
     */
    private void setButtonEnabled(final boolean enabled) {
        mLoginRegisterButton.setEnabled(enabled);

        if (enabled) {
            mLoginRegisterButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            mLoginRegisterButton.setTextColor(getResources().getColor(R.color.color_white_40_opacity));
        }
    }

    /**
     * Opens the terms page in a browser; reached both from the menu logo item and from the policy
     * link.
     */
    private void openPolicy() {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://news.example/vseobecne-obchodne-podmienky/?ref=ampm"));
        startActivity(i);
    }

    /**
     * Re-run on every colour change, and each run also sets the retry icon's listener again; a tap
     * reruns onLoginRegisterClick with the current fields and mode.
     */
    private void updateNoDataColors() {
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mBottomNoConnectionTitle);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mBottomNoConnectionMessage);
        BaseApplication.getInstance().getColoringUtils().tintRedIcon(mBottomNoConnectionImage);
        BaseApplication.getInstance().getColoringUtils().tintNoConnectionBackground(mBottomNoConnectionHolder);
        BaseApplication.getInstance().getColoringUtils().tintNoConnectionSelector(mBottomNoConnectionIconHolder);

        mBottomNoConnectionIconHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onLoginRegisterClick();
            }
        });
    }

    /**
     * Fixed name returned for this screen.
     */
    @Override
    public String getScreenName() {
        return "Prihlasenie a Registracia";
    }

    /**
     * Inner rather than static so that the span can call the activity's openPolicy.
     */
    class PolicyClicableSpan extends ClickableSpan {

        @Override
        public void onClick(final View widget) {
            openPolicy();
        }
    }
}
