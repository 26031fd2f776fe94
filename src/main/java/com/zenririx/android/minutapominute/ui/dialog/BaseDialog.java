/*
 * Shows an in-window dialog built as a LinearLayout. It inflates a shared frame with a dim
 * backdrop, title, close icon and optional logo, places the subclass layout named by getLayoutXml
 * in a content holder, and lets the subclass bind its views through referenceViews. show and hide
 * run matching 200 ms fade and slide animations, set the request code and shown flag, and move
 * TalkBack focus onto the dialog and back to the activity's last focused item. The title, cancel
 * flag, request code and shown flag are saved in a Bundle, so an open dialog reappears when view
 * state is restored.
 */
package com.zenririx.android.minutapominute.ui.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.ShortAnimationListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * Base dialog class
 */
public abstract class BaseDialog extends LinearLayout {

	/**
	 * Bundle keys for the state written by onSaveInstanceState; subclasses nest this whole Bundle
	 * under their own super key.
	 */
	private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
	private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
	private static final String BUNDLE_CANCELABLE = "BUNDLE_CANCELABLE";
	private static final String BUNDLE_IS_SHOWN = "BUNDLE_IS_SHOWN";

	private static final int ANIMATION_DURATION = 200;

	protected TextView mTitleView;
	private ImageView mCloseImage;

	private FrameLayout mLogoHolder;
	private ImageView mLogo;
	private ImageView mLogoIcon;

	private LinearLayout mDataHolder;

	private View mDialogHolder;

	/**
	 * Dim view shown behind dialog object - to make screen darker.
	 */
	private View mDimView;

	/**
	 * Request code meaning no dialog is open: hide stores it, and onRestoreInstanceState makes the
	 * dialog visible only when the saved code differs from it.
	 */
	private static final int CLEAR_REQUEST_CODE = -1;

	private static final String STATE_SUPER_CLASS = "super";

	private boolean mIsShown = false;
	/**
	 * Integer, so callers may pass null; a null code is not written to the Bundle, so after a
	 * restore the field keeps its current value.
	 */
	protected Integer mRequestCode = CLEAR_REQUEST_CODE;

	/**
	 * Decides both whether a tap on the dim view hides the dialog and whether the close icon is
	 * visible; canBeHiddenOnBackPress returns it.
	 */
	private boolean mCancelableOnTouchOutside = true;

	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		// LinearLayout's own state goes under a separate key so onRestoreInstanceState can hand it
		// back unchanged.
		bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());

		if (mRequestCode != null) {
			bundle.putInt(BUNDLE_REQUEST_CODE, mRequestCode);
		}
		// The title is saved as a plain String, which drops any spans;
		// FontLineHeightFixSpan.setText applies them again on restore.
		bundle.putString(BUNDLE_TITLE, mTitleView.getText().toString());
		bundle.putBoolean(BUNDLE_CANCELABLE, mCancelableOnTouchOutside);
		bundle.putBoolean(BUNDLE_IS_SHOWN, mIsShown);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State that is not a Bundle goes straight to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = ((Bundle) state);
			Parcelable superState = bundle.getParcelable(STATE_SUPER_CLASS);
			super.onRestoreInstanceState(superState);

			mCancelableOnTouchOutside = bundle.getBoolean(BUNDLE_CANCELABLE);

			if (bundle.containsKey(BUNDLE_REQUEST_CODE)) {
				mRequestCode = bundle.getInt(BUNDLE_REQUEST_CODE);
			}

			FontLineHeightFixSpan.setText(mTitleView, bundle.getString(BUNDLE_TITLE));


			// Visibility follows the request code, not mIsShown: hide resets the code to -1, so a
			// dialog closed before saving stays hidden, while one opened with code 5 gets its dim
			// view and holder made visible at once, without the entrance animation.
			if (mRequestCode != null && !mRequestCode.equals(CLEAR_REQUEST_CODE)) {
				// show dialog, because it was visible before the state was saved
				mDimView.setVisibility(VISIBLE);
				mDialogHolder.setVisibility(VISIBLE);
			}
			mIsShown = bundle.getBoolean(BUNDLE_IS_SHOWN);
			// Close icon visibility follows the restored cancel flag, as it does in show.
			mCloseImage.setVisibility(mCancelableOnTouchOutside ? VISIBLE : GONE);

		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public BaseDialog(Context context) {
		super(context);
		initialize(context, null);
	}

	public BaseDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public BaseDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context, attrs);
	}

	/**
	 * Initialize - reference views and set listeners
	 */
	private void initialize(Context context, AttributeSet attrs) {
		// The shared frame is inflated into this view first so the ids looked up below exist.
		inflate(getContext(), R.layout.dialog_base_view, this);


		mDialogHolder = findViewById(R.id.dialog_holder);
		mDimView = findViewById(R.id.dim_view);
		mTitleView = findViewById(R.id.dialogTitle);
		mCloseImage = findViewById(R.id.dialogCloseImage);

		mDataHolder = findViewById(R.id.dialog_view_holder);

		mLogoHolder = findViewById(R.id.dialogLogoHolder);
		mLogo = findViewById(R.id.dialogLogo);
		mLogoIcon = findViewById(R.id.dialogLogoIcon);

		// Subclass content goes inside mDataHolder, and referenceViews below receives that holder
		// as its root.
		inflate(getContext(), getLayoutXml(), mDataHolder);

		// Starts hidden: the dim view is GONE and takes no taps, while the holder is INVISIBLE, so
		// it is still laid out and show can read its height for the slide.
		mDimView.setVisibility(GONE);
		mDialogHolder.setVisibility(INVISIBLE);

		mDimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dim view taps hide only a cancelable dialog; the close icon below hides it in
				// every case.
				if (mCancelableOnTouchOutside) {
					hide();
				}
			}
		});

		mCloseImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		// Runs inside the BaseDialog constructor, before the subclass's field initializers, so a
		// subclass field set in referenceViews must have no initializer or it would be
		// overwritten. It must also come before showColors, whose overrides may tint subclass
		// views.
		referenceViews(mDataHolder);

		showColors();

		updatePadding();

		mLogoHolder.setVisibility(GONE);
	}

	public void updatePadding() {
		// Side padding comes from the application-wide padding data; top and bottom padding are
		// zero.
		int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
		mDialogHolder.setPadding(padding, 0, padding, 0);
	}

	/**
	 * Reference and instantiate all views used in specific dialog
	 */
	public abstract void referenceViews(View rootView);

	public abstract int getLayoutXml();

	/**
	 * Update dialog UI according to day/night theme
	 */
	public void showColors() {
		BaseApplication.getInstance().getColoringUtils().tintSettingsText(mTitleView);
		BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mCloseImage);

		int background = BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_dialog_dark : R.drawable.bckg_dialog;
		mDialogHolder.setBackgroundResource(background);

		mLogo.setImageResource(R.drawable.ic_logo_mpm);
	}

	/**
	 * Show dialog
	 *
	 * @param requestCode   request code passed back with the dialog result
	 * @param title         dialog title
	 * @param cancelOnTouch true if can hide when touch dim view
	 */
	public void show(Integer requestCode, String title, boolean cancelOnTouch) {
		// Remembers the current TalkBack focus so hide can return it to the same item.
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).saveLastTalkbackFocusedView();
		}

		setLabelsCentered(false);

		mLogoHolder.setVisibility(GONE);
		mCancelableOnTouchOutside = cancelOnTouch;

		mRequestCode = requestCode;
		FontLineHeightFixSpan.setText(mTitleView, title);

		mCloseImage.setVisibility(mCancelableOnTouchOutside ? VISIBLE : GONE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(ANIMATION_DURATION);
		alphaAnimation.setAnimationListener(new ShortAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mDimView.setVisibility(VISIBLE);
			}
		});

		mDimView.startAnimation(alphaAnimation);

		// slide dialog in from the bottom
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mDialogHolder.getHeight(), 0);
		// The slide starts one holder height below its place: a 400 px holder moves from 400 to 0
		// over 200 ms. If the holder has not been laid out, its height is 0 and there is no
		// visible slide.
		translateAnimation.setDuration(ANIMATION_DURATION);
		translateAnimation.setAnimationListener(new ShortAnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mDialogHolder.setVisibility(VISIBLE);
				// The dim view is disabled while the slide runs, so a tap cannot start hide during
				// the entrance; it is enabled again when the slide ends.
				mDimView.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				mDimView.setEnabled(true);
			}

		});

		mDialogHolder.startAnimation(translateAnimation);

		// Set at once rather than when the animation ends, so isShown is already true during the
		// entrance.
		mIsShown = true;

		mDialogHolder.requestFocus();
		mDialogHolder.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		mDialogHolder.setContentDescription(getContext().getString(R.string.accessibility_dialog, title));
		// Views below the dialog are hidden from accessibility, and the holder's description,
		// built from the title, is what TalkBack reads.
		TalkBackUtils.blockAccessibilityBelow(this, true);

		// Focus and blocking are applied again from the UI thread's queue, after this call returns
		// and the visibility changes have taken effect.
		mDialogHolder.post(new Runnable() {
			@Override
			public void run() {
				mDialogHolder.requestFocus();
				TalkBackUtils.blockAccessibilityBelow(BaseDialog.this, true);
			}
		});
	}

	/**
	 * Hide dialog
	 */
	public void hide() {
		// The code is cleared first, so a state save during the exit animation records the dialog
		// as closed.
		mRequestCode = CLEAR_REQUEST_CODE;

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(ANIMATION_DURATION);
		alphaAnimation.setAnimationListener(new ShortAnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
				// The dim view stays disabled through the fade so repeated taps cannot start hide
				// again; onAnimationEnd removes it and enables it.
				mDimView.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDimView.setVisibility(GONE);
				mDimView.setEnabled(true);
			}
		});

		mDimView.startAnimation(alphaAnimation);

		// slide dialog out to the bottom
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mDialogHolder.getHeight());
		translateAnimation.setDuration(ANIMATION_DURATION);
		translateAnimation.setAnimationListener(new ShortAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The holder becomes GONE only after it has slid out.
				mDialogHolder.setVisibility(GONE);
			}
		});

		mDialogHolder.startAnimation(translateAnimation);

		mIsShown = false;

		// Marks this view and its children as unimportant for accessibility, releases the views
		// below, and announces the close from the holder's queue.
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		TalkBackUtils.blockAccessibilityBelow(this, false);
		mDialogHolder.post(()->mDialogHolder.announceForAccessibility(getContext().getString(R.string.accessibility_dialog_closed)));

		// Returns TalkBack focus to the item saved in show.
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).requestTalkbackFocusToLastItem();
		}
	}

	/**
	 * Shows the logo area, with the loading icon only when showLoading is true; the next show call
	 * hides the logo area again.
	 */
	public void showTopLogo(boolean showLoading) {
		mLogoHolder.setVisibility(VISIBLE);
		mLogoIcon.setVisibility(showLoading ? VISIBLE : GONE);
	}

	/**
	 * Hide logo that is used for closing dialog
	 */
	public void hideCloseLogo() {
		mCloseImage.setVisibility(GONE);
	}

	/**
	 * Set labels is aligned left or in center
	 */
	public void setLabelsCentered(boolean isCentered) {
		// Centered labels get R.dimen.padding_24 on both sides of the title; left-aligned labels
		// get none.
		setTitleSidePadding(isCentered ? getResources().getDimensionPixelSize(R.dimen.padding_24) : 0);
	}

	/**
	 * Set title side padding, used for centered text
	 */
	private void setTitleSidePadding(int padding) {
		mTitleView.setPadding(padding, 0, padding, 0);
	}

	/**
	 * True if dialog is shown
	 */
	@Override
	public boolean isShown() {
		// Overrides View.isShown with the dialog's own flag, so the real visibility of this view
		// and its parents is not checked.
		return mIsShown;
	}

	/**
	 * False if the dialog should not be hidden on back press or touch outside
	 */
	public boolean canBeHiddenOnBackPress() {
		return mCancelableOnTouchOutside;
	}

}
