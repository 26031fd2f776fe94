/*
 * Abstract base activity that the app's screens extend for shared lifecycle and UI behaviour. In
 * onCreate it applies night mode and the theme, restores the progress-dialog and first-resume
 * flags, and plays an opening transition chosen by getNavigationMode. On each resume it logs the
 * screen name, checks subscriptions, registers the app-wide connectivity receiver (unregistered
 * again in onPause) and rechecks dark mode against mOldDarkMode. It also holds views and helpers
 * that screens share: a bottom offline banner that hides itself after a delay, a full-screen
 * no-connection view with retry, a blocking progress dialog, a timed toast, shimmer loading
 * colours and a scroll-driven toolbar separator. Subclasses customise it through overridable
 * hooks, and the Beam listing timer updates a Realm record once a second until
 * stopBeamListingTimer ends the session.
 */
package com.zenririx.android.minutapominute;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenririx.android.minutapominute.data.ColoringUtils;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.services.newauth.auth.SubscriptionsService;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("DeprecatedIsStillUsed")
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Keys in the saved-instance bundle, written in onSaveInstanceState and read back in onCreate
     * so a recreated activity keeps both flags.
     */
    private static final String BUNDLE_PROGRESS_SHOWN = "BUNDLE_PROGRESS_SHOWN";
    private static final String BUNDLE_FIRST_ON_RESUME = "BUNDLE_FIRST_ON_RESUME";

    /**
     * Intent extra keys, read by getBeamReferer, isOpenedFromNotification and onCreate, and
     * written by the static add helpers.
     */
    public static final String PARAM_BEAM_REFERER = "PARAM_BEAM_REFERER";

    public static final String PARAM_OPENED_FROM_NOTIFICATION = "PARAM_OPENED_FROM_NOTIFICATION";

    public static final String PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK = "PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK";

    protected boolean mEditTextClicked;

    /**
     * BACK selects the horizontal slide transitions for opening and finishing; X selects the x_in
     * and x_out animations and replaces the toolbar up arrow with a close icon.
     */
    public enum NavigationMode {
        BACK,
        X,

    }

    public static final int TRANSITION_DURATION = 250;
    /**
     * Milliseconds the bottom offline banner stays up after the latest showNetworkErrorView call
     * before hideNetworkErrorToastView runs.
     */
    public static final int NETWORK_ERROR_DURATION = 2500;

    /**
     * Set by showProgressDialog and cleared by hideProgressDialog; onDestroy dismisses it without
     * clearing it.
     */
    private Dialog mProgressDialog;
    /**
     * The bottom offline banner; onPostCreate and updateErrorViewColors check this holder for null
     * before they touch the other banner views.
     */
    @BindView(R.id.no_connection_bottom_holder)
    public View mBottomNoConnectionHolder;
    @BindView(R.id.no_connection_bottom_icon_holder)
    View mBottomNoConnectionIconHolder;
    @BindView(R.id.no_connection_bottom_icon)
    ImageView mBottomNoConnectionImage;
    @BindView(R.id.no_connection_bottom_title)
    TextView mBottomNoConnectionTitle;
    @BindView(R.id.no_connection_bottom_message)
    TextView mBottomNoConnectionMessage;

    /**
     * Hidden together with the banner holder in onPostCreate.
     */
    @BindView(R.id.no_connection_bottom_offset_view)
    public View mBottomNoConnectionOffsetView;

    @BindView(R.id.no_connection_holder)
    public View mMainNoConnectionHolder;
    @BindView(R.id.no_connection_icon)
    public ImageView mMainNoConnectionIcon;
    @BindView(R.id.no_connection_title)
    public TextView mMainNoConnectionTitle;
    @BindView(R.id.no_connection_message)
    public TextView mMainNoConnectionMessage;
    @BindView(R.id.no_connection_retry_button)
    public TextView mMainNoConnectionRetry;
    /**
     * Looked up again with findViewById in onPostCreate, so it is set whether or not binding
     * filled it.
     */
    @BindView(R.id.toolbar_separator)
    public View mToolbarSeparator;
    @BindView(R.id.choice_dialog)
    public ChoiceBottomDialog mChoiceDialog;

    /**
     * Non-null while a toast is on screen, and used by showToast as the flag for that; cancelled
     * in onDestroy when the activity is finishing.
     */
    private Timer mTimer;
    /**
     * True between onResume and onPause; isActivityResumed reports it.
     */
    private boolean mIsResumed = false;
    /**
     * Saved into the bundle so a recreated activity reopens the progress dialog in onCreate.
     */
    private boolean mProgressBarShown;

    /**
     * Read from the launching intent in onCreate; when true, back finishes the whole task and the
     * toolbar back button opens the main activity.
     */
    private boolean mOpenDashboardWhenGoingBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode and the theme are set before super.onCreate so that the window and the views
        // created afterwards use them; a theme set after views are inflated does not restyle them.
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        if (overrideTheme()) {
            BaseApplication.getInstance().getColoringUtils().setTheme(this, usesRedToolbar());
        }
        super.onCreate(savedInstanceState);
        // Baseline for changeNightModeIfAutomatic, which re-colours only when this value differs
        // from the current one.
        mOldDarkMode = BaseApplication.getInstance().isDarkModeActive();

        mOpenDashboardWhenGoingBack = getIntent().getBooleanExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, false);

        // The opening animation plays only on a fresh start, so a recreation after rotation does
        // not slide the screen in again.
        if (savedInstanceState == null) {
            if (getNavigationMode() == NavigationMode.BACK) {
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                overridePendingTransition(R.anim.x_in, R.anim.x_none);
            }
        }

        // The first-resume flag comes back as false after a recreation, because onPostResume had
        // already cleared it when the state was saved.
        if (savedInstanceState != null) {
            mFirstOnResumeCalled = savedInstanceState.getBoolean(BUNDLE_FIRST_ON_RESUME);
            mProgressBarShown = savedInstanceState.getBoolean(BUNDLE_PROGRESS_SHOWN, false);
            if (mProgressBarShown) {
                showProgressDialog();
            }
        }
        BaseApplication.getInstance().getAnalyticsTrackers().setUserIdIfNeeded();

        // Bar colours depend on dark mode and on whether the subclass says it is a secondary
        // screen.
        ColoringUtils.setupStatusBarAndNavigationBarColors(this, isSecondaryScreen());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The banner starts hidden; layouts without it leave the holder null and skip this.
        if (mBottomNoConnectionHolder != null) {
            mBottomNoConnectionHolder.setVisibility(View.GONE);
            mBottomNoConnectionOffsetView.setVisibility(View.GONE);
        }

        mToolbarSeparator = findViewById(R.id.toolbar_separator);

        // Both colouring methods skip their work when the matching holder is missing from the
        // layout.
        updateErrorViewColors();
        updateFullscreenErrorColors();

        // Retry forwards to onFullScreenErrorRefreshClick, which does nothing unless a subclass
        // overrides it.
        if (mMainNoConnectionRetry != null) {
            mMainNoConnectionRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFullScreenErrorRefreshClick();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_PROGRESS_SHOWN, mProgressBarShown);
        outState.putBoolean(BUNDLE_FIRST_ON_RESUME, mFirstOnResumeCalled);
    }

    /**
     * Simple class name of the concrete subclass, logged with getScreenName on every resume.
     */
    public String getScreenClass() {
        return this.getClass().getSimpleName();
    }

    public abstract String getScreenName();

    /**
     * True from construction until the first onPostResume, so code in a subclass's onResume can
     * tell the first appearance from a later one; for example, after a rotation it stays false
     * because the bundle restores false.
     */
    protected boolean mFirstOnResumeCalled = true;

    @CallSuper
    @Override
    protected void onResume() {
        // Order per resume: subscription check, night-mode recheck, screen logging, receiver
        // registration, Beam session update, then TalkBack setup.
        super.onResume();
        mIsResumed = true;

        reloadSubsIfNeeded();

        changeNightModeIfAutomatic();

        BaseApplication.getInstance().getAnalyticsTrackers().logScreenName(getScreenName(), getScreenClass());

        // Registered on every resume and unregistered on every pause, so registration stays paired
        // with the resumed state.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(((BaseApplication) getApplication()).mNetworkChangeReceiver, filter);

        BaseApplication.getInstance().updateBeamSessionIfNeeded();

        setCurrentTalkbackFocusSaver();
    }

    /**
     * Marks subscriptions for reload when the count of valid subscriptions changed since the last
     * check, or when no successful load is recorded, or when the last success is older than the
     * minute threshold; it then loads them if the device is online.
     */
    private void reloadSubsIfNeeded() {
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            return;
        }
        // This method only ever sets reloadSubscriptions to true and does not clear it, so once
        // set it stays set across resumes until other code resets it.
        int numberOfSubs = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();
        // The stored count is null before the first check, so on that pass no change is detected
        // from the count alone.
        if (BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions != null && BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions != numberOfSubs) {
            BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        }
        // reload when the last successful refresh was more than 1 minute ago
        Date lastSuccessDate = BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad();
        if (lastSuccessDate == null) {
            BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        } else {
            long msDiff = new Date().getTime() - lastSuccessDate.getTime();
            // toMinutes truncates, so 119,000 ms gives 1 and does not trigger a reload, while
            // 120,000 ms gives 2 and does.
            if (TimeUnit.MILLISECONDS.toMinutes(msDiff) > 1) {
                BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
            }
        }
        // Stored after the comparison, so the next resume compares against the count seen now.
        BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();
        if (BaseApplication.getInstance().getAppData().reloadSubscriptions) {
            // Offline, nothing is loaded and the flag stays true, so a later resume with a
            // connection tries again.
            if (NetworkingUtils.isConnected(this)) {
                SubscriptionsService.loadSubscriptions(this);
            }
        }
    }

    @CallSuper
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs after onResume, including a subclass's, so the flag is still true for the whole of
        // the first onResume.
        mFirstOnResumeCalled = false;
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;

        // Records when the Beam session was last in use, paired with the update in onResume.
        BaseApplication.getInstance().updateBeamSessionLastUseDate();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is logged instead of crashing the pause.
            this.unregisterReceiver(((BaseApplication) getApplication()).mNetworkChangeReceiver);
        } catch (IllegalArgumentException e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The toast timer is cancelled only when the activity is really finishing, not on a
        // destroy caused by a configuration change.
        if (isFinishing()) {
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
        // The progress dialog's window goes with the activity; a recreated one shows it again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation mirrors the opening one chosen in onCreate for the same navigation
        // mode.
        if (getNavigationMode() == NavigationMode.BACK) {
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        } else {
            overridePendingTransition(R.anim.x_none, R.anim.x_out);
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so no options menu opens from it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook for subclasses that react to connectivity changes.
     */
    public void onNetworkConnected(boolean isConnected) {

    }

    /**
     * Empty hook called by the full-screen Retry button.
     */
    public void onFullScreenErrorRefreshClick() {

    }

    /**
     * Returning false skips setTheme in onCreate, so the activity keeps the theme it was given
     * elsewhere.
     */
    public boolean overrideTheme() {
        return true;
    }

    /**
     * Passed to setTheme in onCreate to choose the red-toolbar variant.
     */
    public boolean usesRedToolbar() {
        return false;
    }

    boolean mOldDarkMode;

    /**
     * Re-applies automatic night mode and re-colours only when the dark-mode state changed since
     * the last check, then stores the new state.
     */
    private void changeNightModeIfAutomatic() {
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        boolean newDarkMode = BaseApplication.getInstance().isDarkModeActive();
        if (mOldDarkMode != newDarkMode) {
            changeNightModeColors();
        }
        mOldDarkMode = newDarkMode;
    }

    /**
     * Re-colours the status and navigation bars, both error views and the choice dialog;
     * subclasses that override it to re-colour their own views should call this version too.
     */
    protected void changeNightModeColors() {
        ColoringUtils.setupStatusBarAndNavigationBarColors(this, isSecondaryScreen());

        updateErrorViewColors();
        updateFullscreenErrorColors();

        if (mChoiceDialog != null) {
            mChoiceDialog.showColors();
        }
    }

    /**
     * Passed to the bar-colouring helper in onCreate and changeNightModeColors.
     */
    public boolean isSecondaryScreen() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeNightModeIfAutomatic();
        if (mChoiceDialog != null) {
            mChoiceDialog.updatePadding();
        }
    }

    public NavigationMode getNavigationMode() {
        return NavigationMode.BACK;
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    /**
     * An open choice dialog takes the back press: it hides if it allows that, and the activity
     * stays either way. Otherwise the result is set to cancelled, the subclass action decides
     * whether to leave, and the task is removed when the dashboard flag is set.
     */
    public void performOnBackPressed(boolean pressedFromHomeButton) {
        if (mChoiceDialog != null && mChoiceDialog.isShown()) {
            if (mChoiceDialog.canBeHiddenOnBackPress()) {
                mChoiceDialog.hide();
            }
            return;
        }

        // Set before the subclass action runs, so an action that sets its own result replaces this
        // one.
        setResult(RESULT_CANCELED);

        boolean finishActivityWhenCompleted = performOnBackPressedAction(pressedFromHomeButton);

        if (!finishActivityWhenCompleted) {
            return;
        }

        if (mOpenDashboardWhenGoingBack) {
            finishAndRemoveTask();
        } else {
            // Goes through the dispatcher so registered callbacks, such as fragment ones, run
            // first; its fallback is the framework's back handling, not this class's
            // onBackPressed, so no loop forms.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Empty hook that receives a dialog id and a chosen value.
     */
    public void onDialogResult(int dialog, int value) {

    }

    /**
     * Subclasses return false to handle back themselves and keep the activity open.
     */
    public boolean performOnBackPressedAction(boolean pressedFromHomeButton) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key passes false; the toolbar button in setupToolbarNavigationBack
        // passes true.
        performOnBackPressed(false);
    }

    protected void hideProgressDialog() {
        // Clearing the flag stops a later recreation from reopening the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressBarShown = false;
        }
    }

    /**
     * Builds a new untitled, non-cancelable dialog around the inflated wheel layout, colours the
     * wheel red and makes the window background transparent; the flag is set first so it is saved
     * even if the dialog fails to show.
     */
    protected void showProgressDialog() {
        mProgressBarShown = true;

        final LinearLayout progressDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_progressbar, null);

        ProgressWheel pw = (ProgressWheel) progressDialog.findViewById(R.id.dialogProgress);
        pw.setBarColor(getResources().getColor(R.color.red));

        mProgressDialog = new Dialog(this);
        Window dialogWindow = mProgressDialog.getWindow();
        // A window feature has to be requested before content is added, or the framework throws.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.addContentView(progressDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The same blocking dialog with a line of text under the wheel. A dialog brought back after
     * recreation shows the wheel alone.
     */
    protected void showProgressDialog(String message) {
        showProgressDialog();
        TextView label = new TextView(this);
        label.setText(message);
        label.setGravity(Gravity.CENTER);
        // White, because the window behind the wheel is transparent over the dimmed screen.
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(label);
        ((ViewGroup) mProgressDialog.findViewById(R.id.dialogProgress).getParent()).addView(label);
    }

    /**
     * Shows a dialog with a title, a message and an OK button that closes it, and returns it so the
     * caller can relabel the buttons and set their actions. OK sits on the negative button, so a
     * positive action added by the caller goes beside it and an OK relabelled there is not doubled.
     */
    public MaterialDialog showDialogErrorMessage(String title, String message) {
        return new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .negativeText(R.string._ok)
                .cancelable(true)
                .show();
    }

    /**
     * With null or empty info the banner shows the generic update texts; otherwise it shows the
     * error title and the error message followed by a space and the info, for example the error
     * message then " Timeout".
     */
    public void setBottomErrorLabels(String additionalInfo) {
        if (TextUtils.isEmpty(additionalInfo)) {
            mBottomNoConnectionTitle.setText(R.string.no_connection_actualization_title);
            mBottomNoConnectionMessage.setText(R.string.no_connection_actualization_message);
        } else {
            mBottomNoConnectionTitle.setText(R.string.no_connection_error_title);
            FontLineHeightFixSpan.setText(mBottomNoConnectionMessage, getString(R.string.no_connection_error_message) + " " + additionalInfo);
        }
    }

    /**
     * Same choice as the bottom banner, but the info goes after two line breaks so it stands as
     * its own paragraph.
     */
    public void setFullscreenErrorLabels(String additionalInfo) {
        if (TextUtils.isEmpty(additionalInfo)) {
            mMainNoConnectionTitle.setText(R.string.no_connection_title);
            mMainNoConnectionMessage.setText(R.string.no_connection_message);
        } else {
            mMainNoConnectionTitle.setText(R.string.no_connection_error_title);
            FontLineHeightFixSpan.setText(mMainNoConnectionMessage, getString(R.string.no_connection_error_message) + "\n\n" + additionalInfo);
        }
    }

    /**
     * The action-bar size from the theme becomes both the toolbar's layout height and its minimum
     * height.
     */
    protected void updateToolbarHeight(Toolbar toolbar) {
        int toolbarHeight = getToolbarSize();
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        lp.height = toolbarHeight;
        toolbar.setMinimumHeight(toolbarHeight);
        toolbar.setLayoutParams(lp);
    }

    /**
     * Sets the banner's side margins to the app's main padding; the cast needs the banner's parent
     * to be a LinearLayout.
     */
    protected void updateOfflineViewPadding() {
        int paddingHorizontal = BaseApplication.getInstance().getPaddingData().getMainPadding();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomNoConnectionHolder.getLayoutParams();
        layoutParams.leftMargin = paddingHorizontal;
        layoutParams.rightMargin = paddingHorizontal;
        mBottomNoConnectionHolder.setLayoutParams(layoutParams);
    }

    /**
     * The pending auto-hide; it is replaced on each show and cleared on hide.
     */
    protected Runnable mNetworkErrorRunnable;
    protected Handler mNetworkErrorHandler = new Handler();

    /**
     * Pads and labels the banner, fades it in if it is hidden, and restarts the auto-hide
     * countdown.
     */
    protected void showNetworkErrorView(String additionalInfo) {
        updateOfflineViewPadding();
        setBottomErrorLabels(additionalInfo);

        // The fade-in runs only when the banner is hidden; visibility is switched on as the
        // animation starts so it is seen fading in.
        if (mBottomNoConnectionHolder.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mBottomNoConnectionHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            mBottomNoConnectionHolder.startAnimation(animation);
        }
        // Dropping the earlier hide restarts the countdown: two calls one second apart hide the
        // banner 2.5 s after the second call, 3.5 s after the first.
        if (mNetworkErrorRunnable != null) {
            mNetworkErrorHandler.removeCallbacks(mNetworkErrorRunnable);
        }
        mNetworkErrorRunnable = new Runnable() {
            @Override
            public void run() {
                hideNetworkErrorToastView();
            }
        };
        mNetworkErrorHandler.postDelayed(mNetworkErrorRunnable, NETWORK_ERROR_DURATION);
    }

    /**
     * Fades the banner out and sets it to GONE when the animation ends; if the banner is not
     * visible it does nothing, including leaving any pending hide in place.
     */
    protected void hideNetworkErrorToastView() {
        if (mBottomNoConnectionHolder.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBottomNoConnectionHolder.setVisibility(View.GONE);
                }
            });
            mBottomNoConnectionHolder.startAnimation(animation);
            if (mNetworkErrorRunnable != null) {
                mNetworkErrorHandler.removeCallbacks(mNetworkErrorRunnable);
                mNetworkErrorRunnable = null;
            }
        }
    }

    /**
     * Reads actionBarSize from the theme in pixels, returning -1 if it cannot be resolved; the
     * TypedArray must be recycled after use.
     */
    protected int getToolbarSize() {
        final int[] attrs = new int[]{R.attr.actionBarSize};
        final TypedValue value = new TypedValue();
        TypedArray array = obtainStyledAttributes(value.data, attrs);
        int toolbarSize = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return toolbarSize;
    }

    /**
     * Tints the banner text, picks dark or light backgrounds for the holder and the icon circle,
     * and keeps the icon white in both modes.
     */
    private void updateErrorViewColors() {
        if (mBottomNoConnectionHolder != null) {
            BaseApplication.getInstance().getColoringUtils().tintSettingsText(mBottomNoConnectionTitle);
            BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mBottomNoConnectionMessage);

            mBottomNoConnectionHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.no_connection_background_dark : R.drawable.no_connection_background);
            mBottomNoConnectionImage.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_red_dark : R.drawable.circle_red);

            BaseApplication.getInstance().getColoringUtils().tintAlwaysWhiteIcon(mBottomNoConnectionImage);
        }
    }

    /**
     * Tints the full-screen title, message and icon, picks the icon border for the mode, and gives
     * Retry a ripple and red-on-white text.
     */
    private void updateFullscreenErrorColors() {
        if (mMainNoConnectionHolder != null) {
            BaseApplication.getInstance().getColoringUtils().tintSettingsText(mMainNoConnectionTitle);
            BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mMainNoConnectionMessage);
            BaseApplication.getInstance().getColoringUtils().tintRedIcon(mMainNoConnectionIcon);
            mMainNoConnectionIcon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_no_data_border_dark : R.drawable.circle_no_data_border);

            BaseApplication.getInstance().getColoringUtils().ripple(mMainNoConnectionRetry);
            BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mMainNoConnectionRetry);
        }
    }

    /**
     * The posted check runs after layout, so a scroll position already set is reflected before any
     * scrolling; after that the callbacks update the view on each scroll.
     */
    public void handleToolbarElevation(ObservableScrollView scrollView, String titleForCheck) {
        int triggerScrollOffset = getResources().getDimensionPixelSize(R.dimen.header_title_offset);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The separator shows once the view has scrolled at all, while the title
                    // appears only past header_title_offset; for example, with an offset of 48 px,
                    // scrollY 30 shows the separator but still clears the title.
                    if (scrollView.getScrollY() <= 0) {
                        mToolbarSeparator.setVisibility(View.INVISIBLE);
                    } else {
                        mToolbarSeparator.setVisibility(View.VISIBLE);
                    }
                    updateTitleAfterScroll(scrollView.getScrollY() <= triggerScrollOffset, titleForCheck);
                } catch (Exception e) {
                    // Any failure in the first check is reported to Crashlytics instead of
                    // crashing.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                if (scrollY <= 0) {
                    mToolbarSeparator.setVisibility(View.INVISIBLE);
                } else {
                    mToolbarSeparator.setVisibility(View.VISIBLE);
                }
                updateTitleAfterScroll(scrollY <= triggerScrollOffset, titleForCheck);
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });
    }

    /**
     * Only reacts to scroll events, so no state is set until the list first scrolls; the layout
     * manager must be a LinearLayoutManager and the adapter must be set.
     */
    public void handleToolbarElevation(final RecyclerView recyclerView, String titleForCheck) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager != null && recyclerView.getAdapter().getItemCount() > 0) {
                    // Any first visible position above 0 means the list is scrolled, so the
                    // separator and the title are both shown.
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        // Not on the first item, so the user definitely has scrolled some distance.
                        mToolbarSeparator.setVisibility(View.VISIBLE);
                        updateTitleAfterScroll(false, titleForCheck);
                    } else {
                        // First item is visible-ish, so check the top of the view against the
                        // top of the RecyclerView.
                        View firstItemView = layoutManager.findViewByPosition(0);
                        if (firstItemView != null) {
                            // The separator hides only when the first item's top is exactly at the
                            // list's top; the title stays cleared whenever the first item is still
                            // attached.
                            if (Math.abs(firstItemView.getTop()) == 0) {
                                mToolbarSeparator.setVisibility(View.INVISIBLE);
                            } else {
                                mToolbarSeparator.setVisibility(View.VISIBLE);
                            }
                            updateTitleAfterScroll(true, titleForCheck);
                        }
                    }
                }
            }
        });
    }

    /**
     * With accessibility enabled, or with an empty title, the toolbar title is left unchanged;
     * otherwise it is cleared at the top and set when scrolled.
     */
    public void updateTitleAfterScroll(boolean onTop, String titleForCheck) {
        if (!TalkBackUtils.isAccessibilityEnabled(this)) {
            if (!TextUtils.isEmpty(titleForCheck)) {
                if (onTop) {
                    getSupportActionBar().setTitle(null);
                } else {
                    getSupportActionBar().setTitle(titleForCheck);
                }
            }
        }
    }

    /**
     * Non-null while the Beam listing timer is running.
     */
    private Timer mBeamTimer;

    /**
     * Icon and label are updated on every call, but the grow animation and the 3-second hide run
     * only when no toast is showing, so a call made during display swaps the text without
     * extending the time.
     */
    public void showToast(final View toastView, @DrawableRes int iconRes, @StringRes int titleRes) {
        BaseApplication.getInstance().getColoringUtils().tintToast(toastView);

        final ImageView toastIcon = toastView.findViewById(R.id.toast_icon);
        final TextView toastLabel = toastView.findViewById(R.id.toast_label);

        toastIcon.setImageResource(iconRes);
        toastLabel.setText(titleRes);

        if (mTimer == null) {
            // new toast
            ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    toastView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            toastView.clearAnimation();
            toastView.startAnimation(animation);

            mTimer = new Timer();
            mTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the hide animation is
                            // posted to the main looper, where views may be touched.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    animation.setDuration(200);
                                    animation.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            toastView.setVisibility(View.GONE);
                                            // Cleared only after the hide animation ends, which is
                                            // what lets the next call show a fresh toast. Its
                                            // thread ends with it.
                                            mTimer.cancel();
                                            mTimer = null;
                                        }
                                    });
                                    toastView.startAnimation(animation);
                                }
                            });
                        }
                    }, 3000);

            // An assertive live region makes accessibility services announce the toast when it
            // appears.
            toastView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
        }
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public ChoiceBottomDialog getChoiceDialog() {
        return mChoiceDialog;
    }

    /**
     * Does nothing when the holder has no shimmer container; otherwise it sets the mode's shimmer
     * and colours the rows.
     */
    public void updateShimmerLoadingColors(View loadingHolder) {
        ShimmerFrameLayout shimmerView = loadingHolder.findViewById(R.id.shimmer_view_container);
        if (shimmerView != null) {
            shimmerView.setShimmer(getShimmer());
            updateLoadingRowColors(loadingHolder);
        }
    }

    /**
     * Expects all six placeholder rows inside the given view and skips a null view; each row gets
     * the dark or light background for the current mode.
     */
    public void updateLoadingRowColors(View placeholder) {
        if (placeholder != null) {
            View row1 = placeholder.findViewById(R.id.loading_placeholder_1);
            View row2 = placeholder.findViewById(R.id.loading_placeholder_2);
            View row3 = placeholder.findViewById(R.id.loading_placeholder_3);
            View row4 = placeholder.findViewById(R.id.loading_placeholder_4);
            View row5 = placeholder.findViewById(R.id.loading_placeholder_5);
            View row6 = placeholder.findViewById(R.id.loading_placeholder_6);
            row1.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            row2.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            row3.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            row4.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            row5.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            row6.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg : R.drawable.shimmer_loader_bckg_dark);
        }
    }


    /**
     * Searches the whole activity for the timeline loading views: seven separators, eight rows
     * each holding six placeholders, and a sticky header with five placeholders, then sets the
     * mode's shimmer; every one of these ids must be in the layout.
     */
    public void updateFullSizeLoadingColors(ShimmerFrameLayout shimmerLoading) {
        View separator1 = findViewById(R.id.timeline_loading_separator_1);
        View separator2 = findViewById(R.id.timeline_loading_separator_2);
        View separator3 = findViewById(R.id.timeline_loading_separator_3);
        View separator4 = findViewById(R.id.timeline_loading_separator_4);
        View separator5 = findViewById(R.id.timeline_loading_separator_5);
        View separator6 = findViewById(R.id.timeline_loading_separator_6);
        View separator7 = findViewById(R.id.timeline_loading_separator_7);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator1);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator2);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator3);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator4);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator5);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator6);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator7);
        View row1 = findViewById(R.id.timeline_loading_row_1);
        View row2 = findViewById(R.id.timeline_loading_row_2);
        View row3 = findViewById(R.id.timeline_loading_row_3);
        View row4 = findViewById(R.id.timeline_loading_row_4);
        View row5 = findViewById(R.id.timeline_loading_row_5);
        View row6 = findViewById(R.id.timeline_loading_row_6);
        View row7 = findViewById(R.id.timeline_loading_row_7);
        View row8 = findViewById(R.id.timeline_loading_row_8);
        updateLoadingRowColors(row1);
        updateLoadingRowColors(row2);
        updateLoadingRowColors(row3);
        updateLoadingRowColors(row4);
        updateLoadingRowColors(row5);
        updateLoadingRowColors(row6);
        updateLoadingRowColors(row7);
        updateLoadingRowColors(row8);
        View stickyHolder = findViewById(R.id.loading_placeholder_sticky_holder);
        View sticky1 = findViewById(R.id.loading_placeholder_sticky_1);
        View sticky2 = findViewById(R.id.loading_placeholder_sticky_2);
        View sticky3 = findViewById(R.id.loading_placeholder_sticky_3);
        View sticky4 = findViewById(R.id.loading_placeholder_sticky_4);
        View sticky5 = findViewById(R.id.loading_placeholder_sticky_5);
        stickyHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.shimmer_sticky_dark : R.color.shimmer_sticky);
        sticky1.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
        sticky2.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
        sticky3.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
        sticky4.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
        sticky5.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg : R.drawable.shimmer_loader_bckg_dark);
        shimmerLoading.setShimmer(getShimmer());
    }

    /**
     * Builds a fresh shimmer on each call, using the base and highlight colours for the current
     * mode and a 1200 ms sweep.
     */
    public Shimmer getShimmer() {
        return new Shimmer.ColorHighlightBuilder()
                .setBaseColor(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? R.color.shimmer_default_dark : R.color.shimmer_default))
                .setHighlightColor(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? R.color.shimmer_highlight_dark : R.color.shimmer_highlight))
                .setDuration(1200)
                .setIntensity(0.9f)
                .setDropoff(0.9f)
                .setBaseAlpha(1f)
                .build();
    }

    /**
     * Empty hook for subclasses.
     */
    public void loginTwitterGuest() {

    }

    /**
     * Sizes the image only on phones in portrait, choosing by screen height in dp; for example,
     * 1600 px at density 2.75 is about 582 dp, below 620, so the smaller height is used.
     */
    public void setPlaceholderImageHeight(ImageView imageView) {
        if (BaseApplication.getInstance().isRunningOnTablet()) {
            // no scaling on tablets
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                // scaling only in portrait
            } else {
                // image scaling
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                if (dpHeight < 620) {
                    params.height = getResources().getDimensionPixelSize(R.dimen.fullsize_image_height_smaller_size);
                } else {
                    params.height = getResources().getDimensionPixelSize(R.dimen.fullsize_image_height);
                }
                imageView.setLayoutParams(params);
            }
        }
    }

    /**
     * Static helpers that put the extras read back by getBeamReferer and isOpenedFromNotification.
     */
    public static void addBeamRefererToIntent(Intent intent, String referer) {
        intent.putExtra(PARAM_BEAM_REFERER, referer);
    }

    public String getBeamReferer() {
        return getIntent().getStringExtra(PARAM_BEAM_REFERER);
    }

    public static void addOpenedFromNotificationToIntent(Intent intent, boolean openedFromNotification) {
        intent.putExtra(PARAM_OPENED_FROM_NOTIFICATION, openedFromNotification);
    }

    public boolean isOpenedFromNotification() {
        return getIntent().getBooleanExtra(PARAM_OPENED_FROM_NOTIFICATION, false);
    }

    /**
     * Null by default, which makes each timer tick and finishBeamSession do nothing.
     */
    public String getBeamListingSessionId() {
        return null;
    }

    /**
     * Starts at most one timer; its first tick is one second after the call and it repeats every
     * second on the Timer's thread, adding time to the session record.
     */
    public void startBeamListingTimer() {
        if (mBeamTimer == null) {
            mBeamTimer = new Timer();
            mBeamTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String sessionId = getBeamListingSessionId();
                    if (sessionId != null) {
                        // Each tick opens its own Realm instance on the timer thread and closes it
                        // at the end, because Realm instances are bound to the thread that opened
                        // them.
                        Realm realm = Realm.getDefaultInstance();
                        BeamListingSession beamSession = BeamListingSession.find(realm, sessionId);
                        if (beamSession != null) {
                            try {
                                beamSession.increaseTimer();
                            } catch (IllegalStateException e) {
                                // ignored
                            }
                        }
                        realm.close();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Stops the ticks, then finishes the session record on the calling thread.
     */
    public void stopBeamListingTimer() {
        if (mBeamTimer != null) {
            mBeamTimer.cancel();
            mBeamTimer = null;
        }
        finishBeamSession();
    }

    /**
     * Opens and closes its own Realm instance on the calling thread; nothing happens if there is
     * no session id or no matching record.
     */
    public void finishBeamSession() {
        String sessionId = getBeamListingSessionId();
        if (sessionId != null) {
            Realm realm = Realm.getDefaultInstance();
            BeamListingSession beamSession = BeamListingSession.find(realm, sessionId);
            if (beamSession != null) {
                beamSession.finishSession(realm);
            }
            realm.close();
        }
    }

    /**
     * Makes the toolbar the action bar with an up button. With the dashboard flag set, the button
     * finishes the task and starts the main activity; otherwise it runs the back flow with
     * pressedFromHomeButton true. X mode swaps in the close icon, and a null title resource clears
     * the title.
     */
    public void setupToolbarNavigationBack(Toolbar toolbar, final Integer titleResId) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpenDashboardWhenGoingBack) {
                    finishAffinity();
                    finishAndRemoveTask();
                    MainActivity.startAsMainActivity(BaseActivity.this);
                } else {
                    BaseActivity.this.performOnBackPressed(true);
                }
            }
        });

        if (getNavigationMode() == NavigationMode.X) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_close);
        }

        if (titleResId != null) {
            final String title = getString(titleResId);
            setScreenTitle(toolbar, title);
        } else {
            setTitle(null);
        }

        toolbar.setNavigationContentDescription(R.string.accessibility_back_to_previous_screen);
    }

    /**
     * Sets both the action-bar title and the activity title. With accessibility enabled, it checks
     * the toolbar's children one second later and marks the first TextView whose text equals the
     * title as a heading; if none matches then, nothing is marked.
     */
    public void setScreenTitle(final Toolbar toolbar, final String title) {
        getSupportActionBar().setTitle(title);
        setTitle(title);
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View child = toolbar.getChildAt(i);
                        if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            if (textView.getText().equals(title)) {
                                ViewCompat.setAccessibilityHeading(textView, true);
                                break;
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * mLastAccessibilityFocusedView is updated by the delegates installed below, and
     * saveLastTalkbackFocusedView copies it into mLastFocusedViewBeforePopup.
     */
    public View mLastFocusedViewBeforePopup;
    public View mLastAccessibilityFocusedView;

    public void setCurrentTalkbackFocusSaver() {
        TalkBackUtils.isAccessibilityEnabled(this);
    }

    /**
     * Wraps the delegate of the view and of every descendant present now, calling any existing
     * delegate first, and records the view whenever it gains accessibility focus; views added
     * later are not wrapped.
     */
    private void setFocusTalkbackAccessibilityDelegateRecursively(final View view) {
        if (view != null) {
            final View.AccessibilityDelegate existingDelegate = view.getAccessibilityDelegate();
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                    if (existingDelegate != null) {
                        existingDelegate.onInitializeAccessibilityEvent(host, event);
                    }
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        mLastAccessibilityFocusedView = host;
                        Log.e("Focused window", "Focused window: " + mLastAccessibilityFocusedView);
                    }
                }
            });
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setFocusTalkbackAccessibilityDelegateRecursively(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Called before a popup opens so that requestTalkbackFocusToLastItem can return focus to the
     * same view afterwards.
     */
    public void saveLastTalkbackFocusedView() {
        mLastFocusedViewBeforePopup = mLastAccessibilityFocusedView;
    }

    public void requestTalkbackFocusToLastItem() {
        if (mLastFocusedViewBeforePopup != null) {
            // Posted to the view's queue so focus is requested after pending work on the main
            // thread.
            mLastFocusedViewBeforePopup.post(() -> {
                mLastFocusedViewBeforePopup.requestFocus();
                mLastFocusedViewBeforePopup.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            });
        }
    }
}
