/*
 * Shows a choice dialog with a message and one or two text buttons, using BaseDialog's frame and
 * animations. showDialog stores the message and labels, fills the views through showData and then
 * opens the frame with BaseDialog.show. A button tap sends the request code and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the hosting BaseActivity, then hides the dialog. The message and labels are
 * saved next to the base dialog's Bundle and drawn again on restore.
 */
package com.zenririx.android.minutapominute.ui.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * Choice dialog object for selecting one or two options
 */
public class ChoiceBottomDialog extends BaseDialog {

	/**
	 * Values passed to BaseActivity.onDialogResult to tell which button was tapped.
	 */
	public final static int BUTTON_POSITIVE = 1;
	public final static int BUTTON_NEGATIVE = 2;

	private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";
	private static final String BUNDLE_POSITIVE = "BUNDLE_POSITIVE";
	private static final String BUNDLE_NEGATIVE = "BUNDLE_NEGATIVE";

	private static final String STATE_SUPER_CLASS = "super";

	private TextView mMessageView;
	private TextView mPositiveButtonView;
	private TextView mNegativeButtonView;

	/**
	 * Texts are kept in fields as well as in the views so they can be saved and drawn again; a
	 * null or empty negative label hides that button.
	 */
	private String mMessage;
	private String mButtonPositive;
	private String mButtonNegative;

	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		// The base dialog's state, itself a Bundle, is nested under the super key, with the
		// message and labels beside it.
		bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());

		bundle.putString(BUNDLE_MESSAGE, mMessage);
		bundle.putString(BUNDLE_POSITIVE, mButtonPositive);
		bundle.putString(BUNDLE_NEGATIVE, mButtonNegative);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = ((Bundle) state);
			Parcelable superState = bundle.getParcelable(STATE_SUPER_CLASS);
			super.onRestoreInstanceState(superState);

			mMessage = bundle.getString(BUNDLE_MESSAGE);
			mButtonPositive = bundle.getString(BUNDLE_POSITIVE);
			mButtonNegative = bundle.getString(BUNDLE_NEGATIVE);

			// Redraws the message and buttons from the restored fields; the base class has already
			// decided whether the dialog is visible.
			showData();
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public ChoiceBottomDialog(Context context) {
		super(context);
	}

	public ChoiceBottomDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoiceBottomDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ChoiceBottomDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	public int getLayoutXml() {
		return R.layout.dialog_choice;
	}

	/**
	 * Reference and instantiate all views used for choice dialog
	 */
	@Override
	public void referenceViews(View rootView) {
		// Called from the BaseDialog constructor with the content holder, before this class's
		// field initializers run. These fields have no initializers, so the references set here
		// are kept.
		mMessageView = rootView.findViewById(R.id.choice_dialog_message);

		mPositiveButtonView = rootView.findViewById(R.id.choice_dialog_positive);
		mNegativeButtonView = rootView.findViewById(R.id.choice_dialog_negative);

		mPositiveButtonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(BUTTON_POSITIVE);
			}
		});

		mNegativeButtonView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClick(BUTTON_NEGATIVE);
			}
		});
	}

	/**
	 * Update choice dialog UI according to day/night theme
	 */
	@Override
	public void showColors() {
		super.showColors();

		// Also runs during construction, after referenceViews, so the views exist; mMessage is
		// still null then, so showMessage hides the message view.
		BaseApplication.getInstance().getColoringUtils().tintSettingsText(mMessageView);

		BaseApplication.getInstance().getColoringUtils().tintRedButton(mPositiveButtonView);
		BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mNegativeButtonView);
		BaseApplication.getInstance().getColoringUtils().ripple(mNegativeButtonView);

		showMessage();
	}

	private void showData() {
		// Message padding is reset to left-aligned; showDialog then calls
		// setLabelsCentered(false), which also resets gravity.
		setMessageSidePadding(0);
		showMessage();

		mPositiveButtonView.setText(mButtonPositive);
		mNegativeButtonView.setText(mButtonNegative);

		// Each label is announced as a button, using the text just set.
		TalkBackUtils.setViewAsButton(mPositiveButtonView, mPositiveButtonView.getText().toString());
		TalkBackUtils.setViewAsButton(mNegativeButtonView, mNegativeButtonView.getText().toString());

		// The negative button shows only with a non-empty label, so the five-argument showDialog,
		// which passes null, gives a single-button dialog.
		if (TextUtils.isEmpty(mButtonNegative)) {
			mNegativeButtonView.setVisibility(GONE);
		} else {
			mNegativeButtonView.setVisibility(VISIBLE);
		}
	}

	private void showMessage() {
		// A null or empty message hides the message view rather than leaving it blank.
		if (!TextUtils.isEmpty(mMessage)) {
			FontLineHeightFixSpan.setText(mMessageView, mMessage);
			mMessageView.setVisibility(VISIBLE);
		} else {
			mMessageView.setVisibility(GONE);
		}
	}

	/**
	 * Show dialog for choice
	 *
	 * @param title           dialog title
	 * @param message         message
	 * @param buttonPositive  string used for positive button
	 * @param cancelOnTouch is false if touch outside of this dialog view will not hide this dialog
	 */
	public void showDialog(Integer requestCode, String title, String message, String buttonPositive, boolean cancelOnTouch) {
		showDialog(requestCode, title, message, buttonPositive, null, cancelOnTouch);
	}

	/**
	 * Show dialog for choice
	 *
	 * @param title           dialog title
	 * @param message         message
	 * @param buttonPositive  string used for positive button
	 * @param buttonNegative  string used for negative button
	 * @param cancelOnTouch is false if touch outside of this dialog view will not hide this dialog
	 */
	public void showDialog(Integer requestCode, String title, String message, String buttonPositive, String buttonNegative, boolean cancelOnTouch) {
		mMessage = message;
		mButtonPositive = buttonPositive;
		mButtonNegative = buttonNegative;

		// Content is filled before show so the views already have their texts when the slide-in
		// starts.
		showData();

		// BaseDialog.show calls setLabelsCentered(false) again, which runs this class's override.
		setLabelsCentered(false);
		super.show(requestCode, title, cancelOnTouch);
	}

	private void onButtonClick(int buttonClicked) {
		// The result is sent before hide because hide resets mRequestCode to -1. A null code, or a
		// context that is not a BaseActivity, sends no result, but the dialog still hides.
		if (getContext() instanceof BaseActivity && mRequestCode != null) {
			((BaseActivity)getContext()).onDialogResult(mRequestCode, buttonClicked);
		}

		hide();
	}

	@Override
	public void setLabelsCentered(boolean isCentered) {
		super.setLabelsCentered(isCentered);
		// Title and message share one alignment, and in centered mode both get padding_24 on each
		// side.
		mMessageView.setGravity(isCentered ? Gravity.CENTER : Gravity.LEFT);
		mTitleView.setGravity(isCentered ? Gravity.CENTER : Gravity.LEFT);
		setMessageSidePadding(isCentered ? getResources().getDimensionPixelSize(R.dimen.padding_24) : 0);
	}

	private void setMessageSidePadding(int padding) {
		mMessageView.setPadding(padding, 0, padding, 0);
	}

}
