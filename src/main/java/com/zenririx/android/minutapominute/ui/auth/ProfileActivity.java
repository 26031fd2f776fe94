/*
 * Shows the profile screen of the signed-in user. After ButterKnife binds the views, onCreate
 * fills the subtitle and button texts, sets the image and applies theme colors, and
 * changeNightModeColors applies those colors again when the theme changes. Tapping the profile
 * button opens a web page in HtmlActivity. Tapping logout opens a choice dialog, and its positive
 * answer comes back through onDialogResult, which logs out through the app data, returns
 * RESULT_LOGGED_OUT to the caller and closes the screen. Callers start it with startActivity so
 * that this result reaches their onActivityResult.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Intent;
import android.os.Bundle;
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
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;

public class ProfileActivity extends BaseActivity {

    /**
     * Result code handed to the launching activity after a confirmed logout, for it to compare in
     * onActivityResult.
     */
    public static final int RESULT_LOGGED_OUT = 2;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.screenBackground)
    View mScreenBackground;
    @BindView(R.id.profile_title)
    TextView mTitle;
    @BindView(R.id.profile_subtitle)
    TextView mSubtitle;
    @BindView(R.id.profile_button)
    TextView mButton;
    @BindView(R.id.profile_image)
    ImageView mProfileImage;
    @BindView(R.id.logout)
    TextView mLogout;


    /**
     * Dialog index passed to showDialog and matched again in onDialogResult, so a logout answer is
     * told apart from other dialogs handled by the base activity.
     */
    private static final int DIALOG_LOGOUT = 1;

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "OTHER";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar, R.string.settings_profile_screen_title);

        // The navigation listener is replaced so the toolbar arrow takes the same path as the
        // system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same site name fills the format argument of both the subtitle string and the button
        // string.
        mSubtitle.setText(getString(R.string.settings_profile_subtitle, "newsdaily.example"));
        mButton.setText(getString(R.string.settings_profile_button, "newsdaily.example"));
        mProfileImage.setImageResource(R.drawable.shooty_profile_settings);

        setPlaceholderImageHeight(mProfileImage);

        // Colors are applied last, once every view is bound and filled.
        showColors();
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }


    @Override
    public void onDialogResult(int dialogIndex, int which) {
        // The base handler runs first; only the positive button of the logout dialog acts here,
        // and any other button or dialog index passes through with no effect.
        super.onDialogResult(dialogIndex, which);
        switch (dialogIndex) {
            case DIALOG_LOGOUT:
                switch (which) {
                    case ChoiceBottomDialog.BUTTON_POSITIVE:
                        BaseApplication.getInstance().getAppData().logout();
                        // setResult has to come before finish, or the caller receives the default
                        // canceled result instead of RESULT_LOGGED_OUT.
                        setResult(RESULT_LOGGED_OUT);
                        finish();
                        break;
                }
                break;
        }
    }

    @OnClick(R.id.logout)
    void onLogout() {
        // Only opens the confirmation; nothing is logged out until the positive answer returns
        // through onDialogResult with DIALOG_LOGOUT.
        getChoiceDialog().showDialog(DIALOG_LOGOUT, getString(R.string.signout_dialog_title),
                getString(R.string.signout_dialog_message, "Example Daily"),
                getString(R.string.signout_dialog_signout), true);
    }

    /**
     * Bound to the same button as onWebClick; the binding calls this first and then onWebClick on
     * every tap.
     */
    @OnClick(R.id.profile_button)
    void onProfileClick() {
    }

    @OnClick(R.id.profile_button)
    void onWebClick() {
        HtmlActivity.startActivityForUrl(this, "https://predplatne.newsdaily.example/subscriptions/subscriptions/my");
    }

    /**
     * Tints each bound view for the current day or night theme; it runs from onCreate and again
     * from changeNightModeColors, so it is applied repeatedly to the same views.
     */
    private void showColors() {


        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mScreenBackground);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintLoginText(mSubtitle);
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mButton);
        BaseApplication.getInstance().getColoringUtils().tintTextRedAlways(mLogout);

        BaseApplication.getInstance().getColoringUtils().ripple(mLogout);

    }


    /**
     * Builds an explicit intent with no extras, since the screen reads no input.
     */
    public static Intent getIntent(AppCompatActivity context) {
        return new Intent(context, ProfileActivity.class);
    }

    /**
     * Starts for a result so the caller's onActivityResult sees RESULT_LOGGED_OUT under the given
     * request code.
     */
    public static void startActivity(AppCompatActivity context, int requestCode) {
        context.startActivityForResult(getIntent(context), requestCode);
    }
}
