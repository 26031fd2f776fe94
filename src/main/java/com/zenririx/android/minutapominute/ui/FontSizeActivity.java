/*
 * Screen where the user picks the text size with a seek bar and sees two sample items built from
 * the stored size. The seek bar maps progress 0 to 20 onto sizes 10 to 30. Every progress change
 * saves the size to shared preferences and rebuilds both samples, while analytics is logged only
 * when a drag ends or on reset. Reset writes the default of 19 and re-syncs the samples and the
 * seek bar. Colors and samples are rebuilt when night mode changes, and the screen is started for
 * a result so the caller is told when it closes.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.Calendar;

public class FontSizeActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.font_size_mpm_one)
    View mMpmOne;
    @BindView(R.id.font_size_mpm_two)
    View mMpmTwo;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.font_size__snaps_holder)
    LinearLayout mSnapsHolder;
    @BindView(R.id.font_size_seekbar_snap_one)
    View mSeekbarSnapOne;
    @BindView(R.id.font_size_reset)
    TextView mReset;
    @BindView(R.id.font_size_icon_right)
    ImageView mTextIconRight;
    @BindView(R.id.font_size_icon_left)
    ImageView mTextIconLeft;
    @BindView(R.id.font_size_bottom_bar)
    View mBottomBar;
    @BindView(R.id.font_size_bottom_bar_padding_holder)
    View mBottomBarPaddingHolder;
    @BindView(R.id.bottomBarTopSeparator)
    View mBottomBarTopSeparator;
    @BindView(R.id.font_size_bottom_bar_seekbar)
    AppCompatSeekBar mSeekBar;

    /**
     * Seek bar progress starts at 0, so sizes are stored offset by SEEKBAR_MIN: sizes 10 to 30 map
     * to progress 0 to 20.
     */
    private static final int SEEKBAR_MIN = 10;
    private static final int SEEKBAR_MAX = 30;
    /**
     * Written on reset and logged as 45 percent; it corresponds to progress 9.
     */
    public static final int FONT_SIZE_DEFAULT = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        ButterKnife.bind(this);
        setupToolbarNavigationBack(mToolbar, R.string.font_size_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The samples and the seek bar are set up after binding because they read the stored size.
        // The seek bar listener is attached only after the initial progress is set, so opening the
        // screen saves nothing.
        showMpmItems();
        showColors();
        showSeekBar();
        updatePadding();
        handleToolbarElevation(mScrollView, null);
        TalkBackUtils.setViewAsButton(mReset, mReset.getText().toString());
    }

    @Override
    public String getScreenName() {
        return "OTHER";
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        // showMpmItems calls setColors on fresh holders, so the samples also follow the new mode.
        showColors();
        showMpmItems();
    }

    @OnClick(R.id.font_size_reset)
    public void onReset() {
        // The size is saved first because showMpmItems and showSeekBar both build from the stored
        // value. If the progress changes, setProgress in showSeekBar fires the listener from the
        // earlier call, which saves the same value and rebuilds the samples a second time.
        BaseApplication.getInstance().getSharedPrefsData().saveFontSize(FONT_SIZE_DEFAULT);
        showMpmItems();
        showSeekBar();
        logFontSizeValue(FONT_SIZE_DEFAULT);
    }

    private void showMpmItems() {
        // This runs on every seek bar change and builds new holders over the same two layout views
        // each time.
        MpmItemViewHolder holder = new MpmItemViewHolder(mMpmOne);
        holder.clearViews();
        holder.setupItemPaddings();
        holder.setColors();
        // One Calendar at today's date is reused: the first sample shows 13:20, then the same
        // object is moved to 12:08 for the second. Seconds and milliseconds keep the current
        // time's values.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 13);
        date.set(Calendar.MINUTE, 20);
        ArrayList<String> topicNames = new ArrayList<>();
        topicNames.add(getString(R.string.font_size_mpm_zenririx));
        MpmItemView.showMpm(null, holder, this, Post.createFakeMpmItem(getString(R.string.font_size_mpm_one), date.getTime(), true, topicNames), null, null, false, false);
        // Disabling the bookmark area means tapping it on a sample does nothing.
        holder.bookmarkIconClickHolder.setEnabled(false);

        MpmItemViewHolder holderTwo = new MpmItemViewHolder(mMpmTwo);
        holderTwo.clearViews();
        holderTwo.setupItemPaddings();
        holderTwo.setColors();
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.set(Calendar.MINUTE, 8);
        ArrayList<String> topicNamesTwo = new ArrayList<>();
        topicNamesTwo.add(getString(R.string.font_size_mpm_editors));
        MpmItemView.showMpm(null, holderTwo, this, Post.createFakeMpmItem(getString(R.string.font_size_mpm_two), date.getTime(), false, topicNamesTwo), null, null, false, false);
        holderTwo.bookmarkIconClickHolder.setEnabled(false);
        // Only the second sample hides its separator.
        holderTwo.separator.setVisibility(View.GONE);
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        // Each drawable is chosen by the current dark-mode flag, so this must run again after a
        // mode switch, as changeNightModeColors does.
        mSeekBar.setThumb(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_thumb_night : R.drawable.seekbar_thumb));
        mSeekBar.setProgressDrawable(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_night : R.drawable.seekbar));
        mSeekbarSnapOne.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_circle_night : R.drawable.seekbar_circle);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mBottomBarTopSeparator);
        BaseApplication.getInstance().getColoringUtils().tintTextRedAlways(mReset);
        mReset.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.settings_font_size_button_dark : R.color.settings_font_size_button));
        BaseApplication.getInstance().getColoringUtils().ripple(mReset);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mTextIconLeft);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mTextIconRight);
    }

    private void updatePadding() {
        // The same reduced padding is applied to the left and right of the bottom bar, and
        // vertical padding is set to 0.
        int reducePadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mBottomBarPaddingHolder.setPadding(reducePadding, 0, reducePadding, 0);
    }

    private void showSeekBar() {
        // Max is the width of the range (20), and progress is the stored size minus 10; a stored
        // 19 gives progress 9. SeekBar clamps a stored size outside 10 to 30 to progress 0 to 20.
        mSeekBar.setMax(SEEKBAR_MAX - SEEKBAR_MIN);
        mSeekBar.setProgress(BaseApplication.getInstance().getSharedPrefsData().getFontSize() - SEEKBAR_MIN);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for user drags and for programmatic setProgress alike, since fromUser
                // is not checked, and each change is saved immediately.
                int value = progress + SEEKBAR_MIN;
                BaseApplication.getInstance().getSharedPrefsData().saveFontSize(value);
                showMpmItems();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Logging happens once per drag, on release, rather than for each intermediate
                // step.
                int value = seekBar.getProgress() + SEEKBAR_MIN;
                logFontSizeValue(value);
            }
        });
    }

    /**
     * For example, 19 gives (9 / 20.0) × 100 = 45, 10 gives 0 and 30 gives 100. The double cast
     * avoids integer division, which would give 0 for every value below 30.
     */
    private void logFontSizeValue(int value) {
        // font size as a percentage of the seekbar range
        int result = (int) (((value - SEEKBAR_MIN) / ((double) (SEEKBAR_MAX - SEEKBAR_MIN))) * 100);

        // The percentage is sent as a string value under a fixed event name.
        BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("zmena_ve\u013ekosti_textu", result + "");
    }

    public static void startActivity(AppCompatActivity appCompatActivity, int requestCode) {
        // Started for a result, so the caller's onActivityResult gets requestCode when this
        // screen closes.
        appCompatActivity.startActivityForResult(new Intent(appCompatActivity, FontSizeActivity.class), requestCode);
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}
