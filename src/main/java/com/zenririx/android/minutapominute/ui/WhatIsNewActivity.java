/*
 * Shows the what-is-new screen: a themed toolbar with a close icon, the installed app version, and
 * a button that opens the notification topics screen. onCreate sets the theme before inflating the
 * layout, binds the views and fills in the version text. It then applies the shared side padding
 * and records that the screen has been shown. The toolbar icon, the close button and the back key
 * all end in onBackPressed, which adds a fade transition.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;

public class WhatIsNewActivity extends BaseActivity {

	@Override
	public String getScreenName() {
		return "OTHER";
	}

	@BindView(R.id.toolbar) Toolbar mToolbar;
	@BindView(R.id.what_is_new_version) TextView mVersion;
	@BindView(R.id.what_is_new_main_holder) LinearLayout mMainHolder;
	@BindView(R.id.what_is_new_email_close_button_holder) LinearLayout mCloseButtonHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme must be applied before setContentView so that the inflated views pick it up.
		BaseApplication.getInstance().getColoringUtils().setTheme(this, usesRedToolbar());
		setContentView(R.layout.activity_what_is_new);
		// Binding comes after setContentView, because the bound views only exist once the layout
		// is inflated.
		ButterKnife.bind(this);

		// setup toolbar
		setSupportActionBar(mToolbar);

		// set title and back
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_close);
		getSupportActionBar().setTitle(R.string.what_is_new_title);

		// show colors (after the close icon is set: tintToolbar colours it)
		showColors();

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// version
		String appVersionName = "1.0.0";
		PackageManager manager = this.getPackageManager();
		if (manager != null) {
			try {
				PackageInfo info = manager.getPackageInfo(
						this.getPackageName(), 0);
				// If the package lookup fails, the text keeps the "1.0.0" fallback and the
				// exception is only logged.
				appVersionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				CrashlyticsUtils.logException(e);
			}
		}
		mVersion.setText(getString(R.string.what_is_new_version, appVersionName));

		// padding
		int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
		mMainHolder.setPadding(mainPadding, 0, mainPadding, 0);
		mCloseButtonHolder.setPadding(mainPadding, 0, mainPadding, 0);

		// This is recorded in onCreate, so the screen counts as shown as soon as it opens.
		BaseApplication.getInstance().getSharedPrefsData().saveNewVersionScreenShown();
	}

	@Override
	protected void changeNightModeColors() {
		super.changeNightModeColors();

		// Re-tints the toolbar when the night mode colours change.
		showColors();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Overrides the default transition animation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Applied after super.onBackPressed, this replaces the default closing animation with
			// a fade on API 21 and above.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@OnClick(R.id.what_is_new_close_button)
	void onCloseClick() {
		onBackPressed();
	}

	@OnClick(R.id.what_is_new_button)
	void onMyTopicsClick() {
		NotificationTopicsActivity.start(this);
	}

	private void showColors() {
		BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, WhatIsNewActivity.class);
		context.startActivity(intent);
	}
}
