/*
 * Runs a first-launch sequence of up to two non-cancelable dialogs over the sport picker layout.
 * Six hundred milliseconds after onCreate it shows the sport dialog if that was never answered,
 * and otherwise goes straight to the notifications dialog. Both sport buttons save the sport news
 * choice, mark the picker as shown and, 200 ms after dismissing it, open the notifications dialog.
 * The notifications buttons set the level to all or none, mark that popup as shown and close the
 * activity 200 ms later with a fade.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.NotificationData;

public class IntroDialogsActivity extends AppCompatActivity {

	/**
	 * Filled in by the generated binding during ButterKnife.bind.
	 */
	@BindView(R.id.toolbar) Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sport_picker);
		// Must follow setContentView so the toolbar can be found in the inflated layout;
		// setSupportActionBar below relies on the field being set.
		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 600 ms after onCreate on the main thread, unless the activity is gone by then
				// (a recreated one posts its own). If the sport picker was already answered, the
				// notifications popup shows at once.
				if (isFinishing() || isDestroyed()) {
					return;
				}
				if (shouldShowSportsPopup()) {
					showSportPickerDialog();
				} else {
					showNotificationsPopupIfNeeded();
				}
			}
		}, 600);
	}

	private boolean shouldShowSportsPopup() {
		// True until either sport button calls doNotShowSportPicker, so the picker is answered at
		// most once.
		return !BaseApplication.getInstance().getSharedPrefsData().wasSportPickerShown();
	}

	private boolean shouldShowNotificationsPopup() {
		return !BaseApplication.getInstance().getSharedPrefsData().wasNotificationsPopupShown();
	}

	private void showSportPickerDialog() {
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(R.string.sport_picker_dialog_title)
				.content(R.string.sport_picker_dialog_message)
				.positiveText(R.string.sport_picker_dialog_positive)
				.negativeText(R.string.sport_picker_dialog_negative)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						// The positive button stores true and the negative one false; both then
						// mark the picker as shown.
						BaseApplication.getInstance().getSharedPrefsData().saveAlsoSportNews(true);
						BaseApplication.getInstance().getSharedPrefsData().doNotShowSportPicker();

						closeSportDialog(dialog);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						BaseApplication.getInstance().getSharedPrefsData().saveAlsoSportNews(false);
						BaseApplication.getInstance().getSharedPrefsData().doNotShowSportPicker();

						closeSportDialog(dialog);
					}
				})
				.autoDismiss(false)
				.cancelable(false)
				.build();
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimations);
		dialog.show();
	}

	private void showNotificationsPopupIfNeeded() {
		// Reuses the sport picker's button labels; it is not cancelable, so a button must close
		// it.
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(R.string.intro_notif_first_popup_title)
				.content(R.string.intro_notif_first_popup_title_message)
				.positiveText(R.string.sport_picker_dialog_positive)
				.negativeText(R.string.sport_picker_dialog_negative)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						BaseApplication.getInstance().getSharedPrefsData().doNotShowNotificationsPopup();
						BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().setLevel(NotificationData.LEVEL_ALL);
						dialog.dismiss();

						finishActivity();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						// Negative sets LEVEL_NONE, while positive sets LEVEL_ALL; both record the
						// popup as shown.
						BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().setLevel(NotificationData.LEVEL_NONE);
						BaseApplication.getInstance().getSharedPrefsData().doNotShowNotificationsPopup();
						dialog.dismiss();

						finishActivity();
					}
				})
				.autoDismiss(false)
				.cancelable(false)
				.build();
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimations);
		dialog.show();
	}

	/**
	 * Dismisses first, then builds the notifications dialog 200 ms later on the main thread, so
	 * the two dialogs are not shown together.
	 */
	private void closeSportDialog(MaterialDialog dialog) {
		dialog.dismiss();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showNotificationsPopupIfNeeded();
			}
		}, 200);
	}

	private void finishActivity() {
		// Closes through onBackPressed after 200 ms and swaps in a fade transition.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, 200);
	}

	public static Intent getIntent(Context context) {
		// Always returns an Intent, with no check of stored state.
		return new Intent(context, IntroDialogsActivity.class);
	}
}
