/*
 * Shows a static About screen: the app name, a version label read from the installed package, a
 * text and a link that opens the terms page in HtmlActivity. onCreate looks up the views, fills
 * them, and then applies the side padding and the colors. The same two steps run again when the
 * configuration changes (padding, along with toolbar height) or when night mode switches (colors),
 * so both helpers only set values and may run any number of times on views already looked up.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * About the app, from the drawer: the app's name, the installed version, what the app is and a
 * link to the terms of use.
 */
public class AboutActivity extends BaseActivity {

    private static final String TERMS_URL = "https://newsdaily.example/vseobecne-obchodne-podmienky";

    private Toolbar mToolbar;
    private View mHolder;
    private View mContentHolder;
    private TextView mAppName;
    private TextView mVersion;
    private TextView mText;
    private TextView mTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binds the base screen's views; this screen's own are looked up below.
        ButterKnife.bind(this);

        mToolbar = findViewById(R.id.toolbar);
        mHolder = findViewById(R.id.about_holder);
        mContentHolder = findViewById(R.id.about_content_holder);
        mAppName = findViewById(R.id.about_app_name);
        mVersion = findViewById(R.id.about_version);
        mText = findViewById(R.id.about_text);
        mTerms = findViewById(R.id.about_terms);

        setupToolbarNavigationBack(mToolbar, R.string.about_title);

        // May be null when the package can't be found; TextView shows null as empty text, so the
        // label is then blank.
        mVersion.setText(getVersionLabel());
        FontLineHeightFixSpan.setText(mText, getString(R.string.about_text));
        // The terms page opens through HtmlActivity with the fixed address above.
        mTerms.setOnClickListener(v -> HtmlActivity.startActivityForUrl(AboutActivity.this, TERMS_URL));
        // Lets TalkBack announce the terms text as a link, since it is a plain TextView with a
        // click listener.
        TalkBackUtils.setViewAsLink(mTerms, mTerms.getText().toString());

        // Padding and colors come last, after every view they touch has been looked up.
        updatePadding();
        showColors();
    }

    @Override
    public String getScreenName() {
        return "O aplikacii";
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Toolbar height and side padding depend on the configuration, for example the
        // orientation, so both are recomputed; colors are left to changeNightModeColors.
        updateToolbarHeight(mToolbar);
        updatePadding();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        // Only colors follow night mode; the padding stays as it was.
        showColors();
    }

    /**
     * "Verzia 3.1.2 (30120)" from the installed package.
     */
    private String getVersionLabel() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // PackageInfoCompat reads the long version code on newer Android and the int code on
            // older, so the same format works on both.
            return getString(R.string.about_version, info.versionName, PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException e) {
            // Logged rather than thrown, so a missing package only blanks the label and the screen
            // still opens.
            CrashlyticsUtils.logException(e);
            return null;
        }
    }

    private void updatePadding() {
        // The same main padding on both sides; top and bottom keep the layout's own values.
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        mContentHolder.setPadding(padding, mContentHolder.getPaddingTop(), padding, mContentHolder.getPaddingBottom());
    }

    private void showColors() {
        // mToolbarSeparator is a field of the base screen, not one looked up in onCreate.
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mAppName);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mVersion);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mText);
        // The link is tinted and given a ripple so it reads and reacts as a tappable item in both
        // color modes.
        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mTerms);
        BaseApplication.getInstance().getColoringUtils().ripple(mTerms);
    }

    public static void start(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
