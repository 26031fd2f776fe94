/*
 * Shows the screen that confirms a registration, with the registered email built into the second
 * subtitle, and returns the user's choice to the screen that started it. A caller starts it
 * through startActivity(), which packs the email into the intent and waits for a result with the
 * caller's request code. onCreate reads the email before the first showColors() call, because
 * showColors() formats that email into a subtitle. After that, showColors() runs again on each
 * night-mode change. Done returns RESULT_OK, and Go back logs the user out and returns
 * RESULT_CANCELED.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.StringUtils;

public class RegistrationSuccessActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a result that matches it and is OK is passed up
     * unchanged.
     */
    private static final int ACTIVITY_LOGIN_WITH_PASS = 1;
    /**
     * Intent extra key shared by getIntent() and onCreate for the registered email.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.registration_success_title)
    TextView mTitle;
    @BindView(R.id.registration_success_subtitle)
    TextView mSubtitle;
    @BindView(R.id.registration_success_subtitle_two)
    TextView mSubtitleTwo;
    @BindView(R.id.registration_success_button)
    TextView mButton;
    @BindView(R.id.registration_success_button_two)
    TextView mButtonTwo;

    /**
     * Read in onCreate and used only by showColors(), for the second subtitle text.
     */
    private String mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_success);
        ButterKnife.bind(this);

        // This is the Activity instance getIntent(). The static getIntent(AppCompatActivity,
        // String) below is an overload with a different signature.
        mEmail = getIntent().getStringExtra(PARAM_EMAIL);

        showColors();

        mImage.setImageResource(R.drawable.shooty_login);
        // The first subtitle is set through FontLineHeightFixSpan, while the second is set in
        // showColors(), where it also receives the email and a color.
        FontLineHeightFixSpan.setText(mSubtitle, getString(R.string.register_success_subtitle));
    }

    @Override
    public String getScreenName() {
        return "Uspesna registracia";
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // The base class switches its own colors, then this screen re-tints its views and rebuilds
        // the colored email subtitle.
        showColors();
    }

    @OnClick(R.id.registration_success_button)
    void onDoneClick() {
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.registration_success_button_two)
    void onGoBackClick() {
        // Logs the user out before closing, so a caller that sees RESULT_CANCELED is already in a
        // logged-out state.
        BaseApplication.getInstance().getAppData().logout();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_LOGIN_WITH_PASS && resultCode == RESULT_OK) {
            // A login-with-password result is passed up as this screen's own OK and the screen
            // closes, so the caller gets a single result.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Safe to call more than once, because each call sets every tint and the subtitle text again
     * from the current coloring utilities.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubtitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubtitleTwo);

        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mButton);

        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mButtonTwo);
        BaseApplication.getInstance().getColoringUtils().ripple(mButtonTwo);

        // The register_success_subtitle_two string is formatted with the email, and then shown in
        // the login text color.
        StringUtils.showColoredText(mSubtitleTwo, getString(R.string.register_success_subtitle_two, mEmail), BaseApplication.getInstance().getColoringUtils().getLoginTextColor());
    }

    /**
     * Builds the launch intent. The caller chooses how to start it, and startActivity() below uses
     * it for a result.
     */
    public static Intent getIntent(AppCompatActivity activity, String email) {
        Intent intent = new Intent(activity, RegistrationSuccessActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        return intent;
    }

    public static void startActivity(AppCompatActivity activity, String email, int requestCode) {
        Intent intent = getIntent(activity, email);
        // The result comes back to the caller's onActivityResult under the requestCode the caller
        // passed in.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}
