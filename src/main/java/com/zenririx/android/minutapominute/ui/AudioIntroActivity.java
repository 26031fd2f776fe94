/*
 * Shows a one-screen introduction with an icon, a title, a message and a single button that closes
 * it. onCreate looks up the views, fills the texts, marks the intro as seen in SharedPrefsData,
 * and then applies padding and colors. The padding step runs again on configuration changes,
 * together with the toolbar height, and the color step on night-mode switches, so both only set
 * values and may repeat. The toolbar carries no title, and the screen reports its own navigation
 * mode and screen name to the base screen.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * Introduces listening to the timeline, once after the update that brought it: the home screen
 * opens it while SharedPrefsData says so, and opening it clears that.
 */
public class AudioIntroActivity extends BaseActivity {

    private Toolbar mToolbar;
    private View mHolder;
    private View mContentHolder;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_intro);
        // Binds the base screen's views; this screen's own are looked up below.
        ButterKnife.bind(this);

        mToolbar = findViewById(R.id.toolbar);
        mHolder = findViewById(R.id.audio_intro_holder);
        mContentHolder = findViewById(R.id.audio_intro_content_holder);
        mIcon = findViewById(R.id.audio_intro_icon);
        mTitle = findViewById(R.id.audio_intro_title);
        mMessage = findViewById(R.id.audio_intro_message);
        mButton = findViewById(R.id.audio_intro_button);

        // No title is passed, so the toolbar stays empty and the screen's own title view carries
        // the heading.
        setupToolbarNavigationBack(mToolbar, null);

        FontLineHeightFixSpan.setText(mTitle, getString(R.string.audio_intro_title));
        FontLineHeightFixSpan.setText(mMessage, getString(R.string.audio_intro_message));
        // The button only finishes the screen; marking the intro as seen does not depend on it
        // being tapped.
        mButton.setOnClickListener(v -> finish());
        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());
        // The icon is decorative, so TalkBack skips it and reads the title and message instead.
        TalkBackUtils.disableViewFromTalkBack(mIcon);

        // Shown once: whether the reader reads it or leaves at once, it counts as seen.
        BaseApplication.getInstance().getSharedPrefsData().setShowAudioIntro(false);

        updatePadding();
        showColors();
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "Audio intro";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Toolbar height and side padding follow the new configuration; colors are left to
        // changeNightModeColors.
        super.onConfigurationChanged(newConfig);
        updateToolbarHeight(mToolbar);
        updatePadding();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    private void updatePadding() {
        // Main padding on the left and right only; top and bottom keep what the layout sets.
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        mContentHolder.setPadding(padding, mContentHolder.getPaddingTop(), padding, mContentHolder.getPaddingBottom());
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintRedIcon(mIcon);
        // The ring behind the icon has separate light and dark drawables, chosen on each color
        // pass so a night-mode switch swaps it too.
        mIcon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_no_data_border_dark : R.drawable.circle_no_data_border);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mMessage);
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mButton);
        // Keeps the button text white on the red button in both color modes, after the button
        // itself is tinted.
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
    }

    /**
     * Opens the intro on request; whoever calls it decides when, from the flag this screen clears.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AudioIntroActivity.class));
    }
}
