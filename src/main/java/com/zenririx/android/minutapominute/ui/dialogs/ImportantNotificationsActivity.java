/*
 * Shows a one-time, non-cancelable dialog that offers to raise the notification level to all.
 * Callers get an Intent from getIntentIfNeeded, and shouldShow returns one only when the popup was
 * never shown, the level is at or below only-important, and at least three open dates are stored.
 * Each check that passes those first two conditions also records a new date. Either button marks
 * the popup as shown, sets a result code and closes the activity after a short delay with a fade.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.NotificationData;

import java.util.Date;

/**
 * Users see the notifications screen only if:
 * - They did not ever see it previously
 * - They opened ONLY_IMPORTANT screen 3x or more.
 */
public class ImportantNotificationsActivity extends AppCompatActivity {

	/**
	 * Compared with the size of the stored dates list: with two dates saved, the next qualifying
	 * check adds a third, and 3 >= 3 returns true.
	 */
	private static final int NUMBER_OF_IMPORTANT_SCREEN_OPENS_TO_SHOW_POPUP = 3;

	/**
	 * Set by the positive button; the value 1 equals Android's RESULT_FIRST_USER, so it differs
	 * from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_CHANGE_LEVEL_TO_TOP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_important_notifications);
		ButterKnife.bind(this);

		// The dialog appears 600 ms after creation, posted to the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A recreated or closed activity has no window for the dialog.
				if (!isFinishing() && !isDestroyed()) {
					showImportantNotificationsDialog();
				}
			}
		}, 600);
	}

	private void showImportantNotificationsDialog() {
		// autoDismiss(false) keeps the dialog open until a callback dismisses it, and
		// cancelable(false) blocks back and outside taps, so one of the two buttons must be
		// chosen.
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(R.string.important_notifications_dialog_title)
				.content(R.string.important_notifications_dialog_message)
				.positiveText(R.string.important_notifications_dialog_positive)
				.negativeText(R.string.important_notifications_dialog_negative)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						// Marking the popup as shown makes later shouldShow calls return false at
						// once.
						BaseApplication.getInstance().getSharedPrefsData().doNotShowImportantNotificationsPopupPicker();
						BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().setLevel(NotificationData.LEVEL_ALL);
						setResult(RESULT_CHANGE_LEVEL_TO_TOP);

						dialog.dismiss();
						finishActivity();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						BaseApplication.getInstance().getSharedPrefsData().doNotShowImportantNotificationsPopupPicker();
						setResult(RESULT_CANCELED);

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

	private void finishActivity() {
		// Runs 300 ms after the button press; onBackPressed closes the activity with the result
		// already set, and the fade then replaces its exit transition.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, 300);
	}

	/**
	 * Returns null when the popup is not due, so callers must check for it; each call may also add
	 * a stored open date through shouldShow.
	 */
	public static Intent getIntentIfNeeded(Context context) {
		if (shouldShow()) {
			return new Intent(context, ImportantNotificationsActivity.class);
		}

		return null;
	}

	private static boolean shouldShow() {
		boolean shown = BaseApplication.getInstance().getSharedPrefsData().wasImportantNotificationsPopupShown();
		boolean isOnOnlyImportant = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().level <= NotificationData.LEVEL_ONLY_IMPORTANT;
		if (!shown && isOnOnlyImportant) {
			// A date is added only while the popup is unshown and the level qualifies, so opens at
			// higher levels are not counted.
			BaseApplication.getInstance().getSharedPrefsData().addOnlyImportantScreenOpensDate(new Date());
			if (BaseApplication.getInstance().getSharedPrefsData().getOnlyImportantScreenOpensDates().size() >= NUMBER_OF_IMPORTANT_SCREEN_OPENS_TO_SHOW_POPUP) {
				return true;
			}
		}

		return false;
	}
}
