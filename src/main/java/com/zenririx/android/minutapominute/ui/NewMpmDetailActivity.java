/*
 * Shows one post, chosen by an id passed in the intent, as HTML in a WebView, with a bottom bar
 * for image, copy, share, bookmark and more actions. initActivity reads the post from Realm. If it
 * is missing or needs a reload, onResume calls loadData, which starts MpmDetailService, and the
 * result comes back as a sticky EventBus event that calls showData. The first showData hands the
 * HTML to the WebView, and the WebViewClient's onPageFinished then reveals the page, sets
 * mWebLoaded, starts the reading session and sets up the header feature. mRealm is open only
 * between onResume and onPause, and a one-second timer updates the reading session while it is
 * open. Bookmark changes go through services and come back as BookmarksResponse events.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.Feature;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.MpmDetailService;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.services.bookmarks.AddBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.FeatureView;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMpmDetailActivity extends BaseActivity implements ShareView.ShareHandler {

    /**
     * Intent extra keys: the post id to show, and whether the share panel opens once the post has
     * loaded.
     */
    private static final String PARAMETER_MPM_ID = "PARAMETER_MPM_ID";
    private static final String PARAMETER_MPM_SHARE = "PARAMETER_MPM_SHARE";

    /**
     * Bundle keys, so a recreated activity keeps the pending-share flag and reuses the same
     * reading session.
     */
    private static final String BUNDLE_SHARE = "BUNDLE_SHARE";
    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";

    /**
     * Request codes passed to RegisterLauncherActivity; after a login, ACTIVITY_BOOKMARK_LOGIN
     * also retries the bookmark toggle the user tried before logging in.
     */
    private static final int ACTIVITY_BOOKMARK_LOGIN = 1;
    private static final int ACTIVITY_NEWS_LOGIN = 2;
    /**
     * Code of the choice dialog shown by showLoginDialogIfNeeded, matched again in onDialogResult.
     */
    private static final int DIALOG_LOGIN = 123;

    /**
     * Id from the intent; it is used to query Realm, to filter detail events and to build the
     * feature and session parameters.
     */
    private String mpmId;
    /**
     * Consumed by the first successful load, which opens the share panel once and then clears the
     * flag.
     */
    private boolean mShareAfterStart;
    /**
     * Null until the post exists in Realm; postIsLoaded checks it before any code that
     * dereferences it.
     */
    private Post mItem;

    /**
     * Saved in the bundle so that createBeamEventIfNeeded finds the existing session after
     * recreation instead of creating a second one.
     */
    private String mBeamArticleSessionId;
    /**
     * Opened in onResume and closed and nulled in onPause; the timer and createBeamEventIfNeeded
     * skip their work while it is null or closed.
     */
    private Realm mRealm;
    /**
     * Created once by createTimeSpentTimerIfNeeded and cancelled in onDestroy.
     */
    private Timer mBeamTimer;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.toast_holder) LinearLayout mToastView;
    @BindView(R.id.holder) LinearLayout mHolder;
    @BindView(R.id.webview_holder) FrameLayout mWebViewHolder;
    @BindView(R.id.webview) ObservableWebView mWebView;

    @BindView(R.id.loadingProgressHolder) View mLoadingHolder;
    @BindView(R.id.loadingProgressBar) ProgressWheel mLoadingProgressBar;

    @BindView(R.id.mpmBottomBarHolder) View mBottomBarHolder;
    @BindView(R.id.mpmBottomBarIconsHolder) View mBottomBarIconsHolder;
    @BindView(R.id.mpmBottomBarSeparator) View mShareBottomBarSeparator;

    @BindView(R.id.mpmBottomBarImage) ImageView mActionImage;
    @BindView(R.id.mpmBottomBarCopy) ImageView mActionCopy;
    @BindView(R.id.mpmBottomBarShare) ImageView mActionShare;
    @BindView(R.id.mpmBottomBarBookmark) ImageView mActionBookmark;
    @BindView(R.id.mpmBottomBarDots) ImageView mActionMore;

    @BindView(R.id.mpmBottomBarBookmarkLoadingHolder) View mBookmarkLoadingHolder;
    @BindView(R.id.mpmBottomBarBookmarkLoadingProgress) ProgressWheel mBookmarkLoadingProgress;

    @BindView(R.id.share_view) ShareView mShareView;
    @BindView(R.id.featureView) FeatureView mHeaderFeatureView;

    /**
     * True once HTML has been handed to the WebView; it gates every JavaScript call into the page.
     * Clearing it makes showData load the HTML again.
     */
    private boolean mWebShown = false;
    /**
     * Set by onPageFinished and never cleared; the reading session and the header feature wait for
     * it.
     */
    private boolean mWebLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        // Views must be bound before initActivity, which touches them.
        ButterKnife.bind(this);
        initActivity(savedInstanceState);

        mToastView.setVisibility(View.INVISIBLE);

        // The scrollbar stays hidden until 100 ms after the page finishes loading, when
        // onPageFinished turns it back on.
        mWebView.setVerticalScrollBarEnabled(false);

        hideBookmarkProgressBar();

        // Only on first creation, so a rotation does not schedule the login prompt again.
        if (savedInstanceState == null) {
            showLoginDialogIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh instance for each resume; createBeamEventIfNeeded below needs it open.
        mRealm = Realm.getDefaultInstance();

        createBeamEventIfNeeded();

        // Registering here delivers any sticky detail or bookmark response that was posted while
        // the activity was paused.
        EventBus.getDefault().register(this);

        // A cached post that does not need reloading is shown without a network request.
        if (!postIsLoaded()) {
            loadData();
        }

        // This only acts once the page has loaded, and then re-applies the header feature state.
        setupFeatureWebIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a real exit releases the session; a rotation or a trip to the background keeps it.
        // The lookup and the updates run inside one Realm transaction, and the application-wide
        // sync follows the commit.
        if (isFinishing()) {
            if (!TextUtils.isEmpty(mBeamArticleSessionId)) {
                mRealm.beginTransaction();
                BeamArticleSession beamSession = BeamArticleSession.find(mRealm, mBeamArticleSessionId);
                if (beamSession != null) {
                    beamSession.decreaseNumberOfUsages();
                    beamSession.syncSessionIfFinished();
                }
                mRealm.commitTransaction();

                BaseApplication.getInstance().syncBeam();
            }
        }
        // After this the timer's ticks do nothing until the next onResume opens Realm again.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // Any exception from unregistering is logged instead of breaking onPause.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView, then stops the timer thread so it posts no more ticks.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mBeamTimer != null) {
            mBeamTimer.cancel();
            mBeamTimer = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The post itself is not saved; initActivity reads it from Realm again.
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SHARE, mShareAfterStart);
        outState.putString(BUNDLE_SESSION_ID, mBeamArticleSessionId);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share panel first and only leaves the screen when it is already
        // closed.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code 100: user logged in in login screen
        if (requestCode == ACTIVITY_BOOKMARK_LOGIN && resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
            // Repeats the bookmark toggle the user asked for before being sent to log in.
            onBookmarkClick();
        }

        if ((requestCode == ACTIVITY_NEWS_LOGIN || requestCode == ACTIVITY_BOOKMARK_LOGIN) && resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
            // user logged in in login screen
            Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
            // The page is rebuilt only when the header feature's visibility should change after
            // login. Clearing mWebShown makes showData load the HTML again rather than just
            // showing the old page. A post still loading is shown with the new state once it
            // arrives.
            if(postIsLoaded() && !Objects.equals(feature.canShowOnDetailScreen(),mHeaderFeatureView.isFeatureShown())){
                mWebShown = false;
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mWebShown is already true after the first load, so this re-reveals the views and
        // refreshes the title without reloading the HTML.
        if (postIsLoaded()) {
            showData();
        }
        updateToolbarHeight(mToolbar);
        updatePadding();

        mShareView.updateWidth();

        // The page width and the header feature size depend on the screen width, so both are
        // recomputed for the new configuration.
        setWebViewWidth();
        mHeaderFeatureView.refreshFeatureWeb(this, FeatureView.RefreshFeatureMode.SIZE);
    }

    @Override
    protected void changeNightModeColors() {
        // Native views are re-tinted, while the loaded page switches its theme through JavaScript,
        // because its HTML is not reloaded.
        super.changeNightModeColors();
        showColors();
        showLoadingOrData();
        showHtmlColor();
        setWebViewWidth();
        mShareView.updateColors();
        mHeaderFeatureView.refreshFeatureWeb(this, FeatureView.RefreshFeatureMode.THEME);
    }

    @Override
    public boolean usesRedToolbar() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "Detail minuty";
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        // The retry button of the full-screen error view starts the same load as onResume.
        loadData();
    }

    @Override
    public void onDialogResult(int dialogCode, int result) {
        super.onDialogResult(dialogCode, result);
        // Only the positive button of the login dialog does anything, opening registration under
        // ACTIVITY_NEWS_LOGIN; any other result just closes the dialog.
        switch (dialogCode) {
            case DIALOG_LOGIN:
                switch (result) {
                    case ChoiceBottomDialog.BUTTON_POSITIVE:
                        // open registration
                        RegisterLauncherActivity.startActivity(this, ACTIVITY_NEWS_LOGIN);
                        break;
                }
                break;
        }
    }

    @OnClick(R.id.mpmBottomBarDots)
    public void onMoreInfoClick() {
        // Only the action_error item has an action; every click still returns true, so it counts
        // as handled.
        PopupMenu popupMenu = new PopupMenu(this, mActionMore);
        popupMenu.inflate(R.menu.menu_mpm_detail_actions);
        popupMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_error) {
                            ShareView.shareErrorInMpm(NewMpmDetailActivity.this, mItem);
                        }
                        return true;
                    }
                }
        );
        popupMenu.show();
    }

    @OnClick(R.id.mpmBottomBarBookmark)
    public void onBookmarkClick() {
        onBookmarkIconClick();
    }

    @OnClick(R.id.mpmBottomBarImage)
    public void onShowMpmImageClick() {
        // Requires a loaded post; showData disables this button when the post has no image URL.
        MpmPhotoActivity.start(this, mItem.getMpmInstaStoryImageUrl(), mItem.getIdString());
    }

    @OnClick(R.id.mpmBottomBarCopy)
    public void onCopyClick() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the item's URL as plain text, labelled "mpm", then confirms with a toast.
        ClipData clip = ClipData.newPlainText("mpm", mItem.getUrlForItem());
        clipboard.setPrimaryClip(clip);
        showToast(mToastView, R.drawable.ic_copy_small_white, R.string.toast_link_copied);
    }

    @OnClick(R.id.mpmBottomBarShare)
    public void onShareClick() {
        onShareClick(mItem);
    }

    @OnLongClick(R.id.mpmBottomBarShare)
    public boolean onLongShareClick() {
        onLongShareClick(mItem);
        return true;
    }

    /**
     * ShareHandler callbacks: a click and a long press on either a URL or a post all open the same
     * share panel.
     */
    @Override
    public void onShareClick(String url) {
        mShareView.openShare(url);
    }

    @Override
    public void onShareClick(Post feedItem) {
        mShareView.openShare(feedItem);
    }


    @Override
    public void onLongShareClick(Post feedItem) {
        mShareView.openShare(feedItem);
    }

    @Override
    public void onLongShareClick(String url) {
        mShareView.openShare(url);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMpmItemLoaded(MpmDetailService.DetailResponse event) {
        if (mpmId.equals((event.id))) {
            if (event.isOk()) {
                Realm realm = Realm.getDefaultInstance();
                mItem = Post.findOutsideRealm(realm, mpmId);
                realm.close();
                showData();
                if (mShareAfterStart) {
                    onShareClick();
                    mShareAfterStart = false;
                }
            } else {
                if (event.isNetworkError()) {
                    showFullscreenNetworkErrorView(null);
                } else {
                    showFullscreenNetworkErrorView(event.getErrorMessage());
                }
            }
        }
        // Removing the sticky event keeps the next register in onResume from handling the same
        // response again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkFinished(BookmarksService.BookmarksResponse event) {
        hideProgressDialog();
        showBookmarkIcon();

        if (event.isOk()) {

            Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(null, mItem.getId());
            if(event.isAddingBookmark && bookmark != null && bookmark.canBeShown()){
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_black, R.string.toast_bookmark_saved);
            }
            else if(event.isArchivingBookmark){
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_outline_black, R.string.toast_bookmark_removed);
            }
        } else {
            if (event.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(event.getErrorMessage());
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Reads the intent, then lets the saved bundle override it. For example, if the intent asked
     * to share and the share already happened, the bundle holds false, so a rotation does not open
     * the panel again.
     */
    public void initActivity(Bundle savedInstanceState) {
        mpmId = getIntent().getStringExtra(PARAMETER_MPM_ID);
        mShareAfterStart = getIntent().getBooleanExtra(PARAMETER_MPM_SHARE, false);
        if (savedInstanceState != null) {
            mShareAfterStart = savedInstanceState.getBoolean(BUNDLE_SHARE);
            mBeamArticleSessionId = savedInstanceState.getString(BUNDLE_SESSION_ID);
        }
        // A short-lived instance is needed here because mRealm is only opened in onResume.
        Realm realm = Realm.getDefaultInstance();
        mItem = Post.findOutsideRealm(realm, mpmId);
        realm.close();

        mMainNoConnectionHolder.setVisibility(View.GONE);

        setupToolbarNavigationBack(mToolbar, null);

        showColors();

        // A cached, fresh post is shown at once; otherwise only the backgrounds are tinted while
        // onResume starts the load.
        showLoadingOrData();
        setupWebView();

        // Before the page has loaded this only hides the header feature view.
        setupFeatureWebIfNeeded();
    }

    /**
     * Runs only after the page has loaded. It shows or hides the header feature from the saved
     * Feature settings, and pushes the page content down by setting the height of the page's
     * app-top-space element. When shown, the header moves up by the WebView's vertical scroll, so
     * it scrolls with the page: a scroll of 50 sets its translation to -50.
     */
    private void setupFeatureWebIfNeeded() {
        if (mWebLoaded) {
            Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
            boolean show = feature.canShowOnDetailScreen();
            mHeaderFeatureView.setupFeatureWebIfNeeded(this, show, FeatureView.FeatureUrlParameters.createForDetail(mpmId));
            // in article web need to add top space for feature
            int otherViewsHeight = show ? feature.getHeight() : 0;
            if (show) {
                mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                    @Override
                    public void onScroll(int horizontal, int vertical) {
                        mHeaderFeatureView.setTranslationY(-vertical);
                    }

                    @Override
                    public void clear() {

                    }
                });
            }
            else {
                mWebView.setOnScrollChangedCallback(null);
            }
            // The script is wrapped in a function that does nothing when the page has no
            // app-top-space element; with no feature the height is set to 0.
            mWebView.loadUrl("javascript:" +
                    "(function() { " +
                    "var appSpaceElement = document.getElementById('app-top-space');" +
                    "if (appSpaceElement) { " +
                    "appSpaceElement.style.height = '" + otherViewsHeight + "px'; " +
                    "" +
                    "}" +
                    "})()");
        } else {
            // The feature view is kept hidden until the page has loaded.
            mHeaderFeatureView.setVisibility(View.GONE);
        }
    }

    /**
     * The prompt appears only for a logged-out user who has seen it fewer than 3 times, and only
     * when at least 3 whole days have passed since it was last shown.
     */
    private void showLoginDialogIfNeeded() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            return; // user is already logged in - no need for login dialog
        }
        if (BaseApplication.getInstance().getSharedPrefsData().getLastDetailLoginPromptCount() >= 3) {
            return; // login was already shown 3 times
        }

        long numberOfDaysSinceLoginShown;
        Date lastShownDate = BaseApplication.getInstance().getSharedPrefsData().getLastDetailLoginPromptShowDate();
        if (lastShownDate != null) {
            long diff = new Date().getTime() - lastShownDate.getTime();
            // Integer division truncates: a showing 2 days and 23 hours ago gives 2, which is
            // still below 3, so no prompt.
            numberOfDaysSinceLoginShown = diff / (1000 * 60 * 60 * 24);
        } else {
            numberOfDaysSinceLoginShown = 100000; // too much to affect next login
        }
        if (numberOfDaysSinceLoginShown < 3) {
            return;  // less than 3 days passed since last dialog
        }

        // Delayed by 500 ms, and skipped if the activity is finishing or no longer resumed by
        // then. The showing is recorded only when the dialog actually appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && isActivityResumed()) {
                    String title = getString(R.string.mpm_detail_login_title);
                    String subtitle = getString(R.string.mpm_detail_login_message);
                    final String positive = getString(R.string.mpm_detail_login_positive);
                    final String negative = getString(R.string.mpm_detail_login_negative);

                    getChoiceDialog().showDialog(DIALOG_LOGIN, title, subtitle, positive, negative, false);
                    getChoiceDialog().setLabelsCentered(true);
                    getChoiceDialog().showTopLogo(false);

                    BaseApplication.getInstance().getSharedPrefsData().setDetailLoginPromptShown();
                }
            }
        }, 500);
    }


    private void updatePadding() {
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        // Only the horizontal padding changes, with the same value used by setWebViewWidth.
        mBottomBarIconsHolder.setPadding(padding, 0, padding, 0);
    }

    /**
     * Shows the post when it is loaded; otherwise only tints the backgrounds behind the loading
     * view.
     */
    private void showLoadingOrData(){
        if (postIsLoaded()) {
            showData();
        } else {
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
        }
    }

    private void loadData() {
        // showLoadingOrData may reveal a cached page, so the lines below force the loading state
        // back on until the response event arrives.
        showLoadingOrData();

        MpmDetailService.startMpmService(this, mpmId);
        hideNetworkErrorView();
        mLoadingHolder.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBottomBarHolder.setVisibility(View.GONE);
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mWebView);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mShareBottomBarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mBottomBarHolder);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mActionImage);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionImage);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mActionCopy);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionCopy);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mActionShare);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionShare);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionBookmark);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mActionMore);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionMore);
        BaseApplication.getInstance().getColoringUtils().tintProgressView(mLoadingProgressBar);
        // The bookmark spinner has no tint helper, so its color is picked directly from the
        // dark-mode flag. The bookmark icon itself is tinted in showBookmarkIcon, according to its
        // state.
        mBookmarkLoadingProgress.setBarColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.detail_icon_dark : R.color.detail_icon));
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        mWebView.setBackgroundColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_feed_dark : R.color.bckg_feed));
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
    }

    /**
     * A null message is passed through to setFullscreenErrorLabels; onMpmItemLoaded uses null for
     * connection errors.
     */
    protected void showFullscreenNetworkErrorView(String errorMessage) {
        setFullscreenErrorLabels(errorMessage);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        mLoadingHolder.setVisibility(View.GONE);
    }

    private void hideNetworkErrorView() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    /**
     * First call: it loads the HTML and leaves the loading view up, and onPageFinished reveals the
     * page later. Later calls, with mWebShown true, reveal the page, bar and updated title at
     * once.
     */
    private void showData() {
        updatePadding();
        showBookmarkIcon();

        mLoadingHolder.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBottomBarHolder.setVisibility(View.GONE);

        StringBuilder date = new StringBuilder();
        // Today's posts show only the time; older ones show "date, time". The text becomes both
        // the title and the share button's accessibility label.
        if (mItem.isToday()) {
            date.append(mItem.getTimeString());
        } else {
            date.append(mItem.getDateString(true)).append(", ").append(mItem.getTimeString());
        }
        mActionShare.setContentDescription(getString(R.string.accessibility_share_mpm, date.toString()));
        setTitle(date.toString());

        // no image - dont let user show it
        if (TextUtils.isEmpty(mItem.getMpmInstaStoryImageUrl())) {
            mActionImage.setEnabled(false);
            mActionImage.setAlpha(0.4f);
        }
        else{
            mActionImage.setEnabled(true);
            mActionImage.setAlpha(1f);
        }

        if (!mWebShown) {
            // Without assets the page cannot be built: setup is forced to load and the OK button
            // closes the screen. mWebShown stays false, so a later call tries again.
            if (!Asset.someAssetsExists()) {
                SetupService.forceLoad(NewMpmDetailActivity.this);

                new MaterialDialog.Builder(NewMpmDetailActivity.this)
                        .title(R.string.setup_missing_error)
                        .content(R.string.connection_error_network_error_message)
                        .positiveText(R.string._ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                finish();
                                super.onPositive(dialog);
                            }
                        })
                        .autoDismiss(true)
                        .cancelable(true)
                        .show();
            } else {
                // The app's files directory is the base URL, so relative paths in the generated
                // HTML resolve against app files, which setupWebView allows the WebView to read.
                String baseUrl = "file://" + getFilesDir().getAbsolutePath() + "/";
                mWebView.loadDataWithBaseURL(baseUrl, HtmlForWebView.getPostHtml(this, mItem), "text/html", "UTF-8", null);

                mWebShown = true;
            }
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mLoadingHolder.setVisibility(View.GONE);
            mBottomBarHolder.setVisibility(View.VISIBLE);
        }
    }

    private void showHtmlColor() {
        if (mWebShown) {
            // Calls the page's _darkMode function with a literal true or false.
            String isDarkMode = BaseApplication.getInstance().isDarkModeActive() ? "true" : "false";
            mWebView.loadUrl("javascript:_darkMode(" + isDarkMode + ");");
        }
    }

    /**
     * Converts the screen width to density-independent pixels and subtracts the padding on both
     * sides. For example, 1080 px at density 2.625 with 42 px padding gives 411.43 - 32 = 379.43,
     * sent as "379.43px" or close to it.
     */
    private void setWebViewWidth() {
        if (mWebShown) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
            float scale = getResources().getDisplayMetrics().density;
            float widthWithoutPadding = (screenWidth / scale) - ((padding / scale) * 2f);
            String width = widthWithoutPadding + "px";
            mWebView.loadUrl("javascript:_set_width(\"" + width + "\");");
        }
    }

    /**
     * Asks the page to remove links containing the post's build-up URL; onPageStarted,
     * onPageCommitVisible and onPageFinished all call it.
     */
    private void deleteLinks() {
        if (mWebShown) {
            mWebView.loadUrl("javascript:_removeLinkContaining(\"" + mItem.getBuildUpUrl() + "\");");
        }
    }

    private void setupWebView() {
        // JavaScript must be on for every loadUrl("javascript:...") call here; a text zoom of 100
        // keeps the system font scale out of the layout.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Realm realm = Realm.getDefaultInstance();
                Post post = Post.findOutsideRealm(realm, mpmId);
                if (url.contains("_main_img:")) {
                    // A main image with its own target link, different from the preview, opens in
                    // the browser; otherwise the photo viewer opens.
                    if(post.getImage().getTargetLink() != null &&
                            !post.getImage().getTargetLink().equals(post.getImage().getImagePreview()))
                    {
                        DennikArticleOpenner.openWeb(NewMpmDetailActivity.this, post.getImage().getTargetLink(),
                                post.getIdString(), DennikArticleOpenner.LinkOpener.USER_PREFERRED_BROWSER);
                    }
                    else {
                        PhotoActivity.start(NewMpmDetailActivity.this, post.getImage().getImagePreview(), post.getImage().getImage(), null);
                    }
                } else if (url.contains("_embeed_button:")) {
                    DennikArticleOpenner.openSupportedScreenOrWeb(NewMpmDetailActivity.this, post.getLinkEmbed(), null);
                } else if (url.contains("_topic:")) {
                    // The id is the text after the last marker. For example, "x_topic:42" splits
                    // into "x" and "42", giving id 42; category ids must also parse as int.
                    String[] split = url.split("_topic:");
                    String id = split[split.length - 1];
                    String name = AuthorTagCategory.find(realm, id, AuthorTagCategory.TYPE_TAG).getName();
                    MainActivity.startForTopic(NewMpmDetailActivity.this, id, null, name);
                } else if (url.contains("_category:")) {
                    String[] split = url.split("_category:");
                    String id = split[split.length - 1];
                    String name = AuthorTagCategory.find(realm, id, AuthorTagCategory.TYPE_CATEGORY).getName();
                    MainActivity.startForCategory(NewMpmDetailActivity.this, Integer.parseInt(id), name);
                } else {
                    DennikArticleOpenner.openSupportedScreenOrWeb(NewMpmDetailActivity.this, url, post);
                }
                realm.close();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                deleteLinks();
                setWebViewWidth();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                deleteLinks();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                deleteLinks();
                setWebViewWidth();
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWebView.setVerticalScrollBarEnabled(true);
                        } catch (Exception e) {
                            // cant do anything with it here
                        }
                    }
                }, 100);

                mWebView.setVisibility(View.VISIBLE);
                mLoadingHolder.setVisibility(View.GONE);
                mBottomBarHolder.setVisibility(View.VISIBLE);

                mWebLoaded = true;
                createBeamEventIfNeeded();
                setupFeatureWebIfNeeded();
            }
        });
    }

    /**
     * The filled icon with the active tint needs a logged-in user whose bookmark for this post
     * exists and can be shown; every other case gets the outline icon.
     */
    private void showBookmarkIcon() {
        hideBookmarkProgressBar();

        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(null, mItem.getId());

            if(bookmark != null && bookmark.canBeShown()){
                mActionBookmark.setImageResource(R.drawable.ic_mpm_detail_bookmark_black);
                BaseApplication.getInstance().getColoringUtils().tintDetailIconActive(mActionBookmark);
            }
            else{
                mActionBookmark.setImageResource(R.drawable.ic_mpm_detail_bookmark_outline_black);
                BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mActionBookmark);
            }
        } else {
            mActionBookmark.setImageResource(R.drawable.ic_mpm_detail_bookmark_outline_black);
            BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mActionBookmark);
        }
    }

    private void hideBookmarkProgressBar() {
        mBookmarkLoadingHolder.setVisibility(View.GONE);
        mActionBookmark.setVisibility(View.VISIBLE);
    }

    private void showBookmarkProgressBar() {
        mBookmarkLoadingHolder.setVisibility(View.VISIBLE);
        mActionBookmark.setVisibility(View.GONE);
    }

    /**
     * A logged-out user goes to login first, and onActivityResult repeats the click after a
     * successful login.
     */
    private void onBookmarkIconClick() {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            addOrRemoveBookmark();
        } else {
            RegisterLauncherActivity.startActivity(this, ACTIVITY_BOOKMARK_LOGIN);
        }
    }

    // bookmark icon was clicked while user is logged in
    private void addOrRemoveBookmark() {
        // When offline, the error appears without the spinner. A visible bookmark is archived and
        // a missing one is added, and the spinner stays until onBookmarkFinished.
        if (NetworkingUtils.isConnected(this)) {
            showBookmarkProgressBar();
            Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(null, mItem.getId());

            if(bookmark != null && bookmark.canBeShown()){
                ArchiveBookmarkService.archiveBookmark(NewMpmDetailActivity.this, bookmark);
            }
            else{
                AddBookmarkService.addBookmark(NewMpmDetailActivity.this, mItem.getUrlForItemWithoutRef(), mItem.getId());
            }
        } else {
            showNetworkErrorView(null);
        }
    }

    /**
     * Called from onResume and onPageFinished, whichever comes last. A session is created only
     * when Realm is open, the page has been both shown and loaded, and no session is found for the
     * stored id; the timer is started in every case.
     */
    private void createBeamEventIfNeeded() {
        if (mRealm != null && !mRealm.isClosed()) {
            if (mWebShown && mWebLoaded) {
                if (getBeamSession(mRealm) == null) {
                    mBeamArticleSessionId = BeamArticleSession.createSession(mRealm, null, mpmId, null, isOpenedFromNotification(), false, getBeamReferer(), false).getId();
                }
            }
        }
        createTimeSpentTimerIfNeeded();
    }

    private BeamArticleSession getBeamSession(Realm realm) {
        return BeamArticleSession.find(realm, mBeamArticleSessionId);
    }

    /**
     * Ticks every second after a one-second delay. Each tick runs on the UI thread, because mRealm
     * belongs to that thread, and does nothing while paused, when mRealm is null.
     */
    private void createTimeSpentTimerIfNeeded(){
        if (mBeamTimer == null) {
            mBeamTimer = new Timer();
            mBeamTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mBeamArticleSessionId) && mRealm != null && !mRealm.isClosed()) {
                                BeamArticleSession beamSession = getBeamSession(mRealm);
                                if (beamSession != null) {
                                    beamSession.updateBeamData(null, null);
                                }
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * False for a missing post and for one that reports it should be reloaded; either case makes
     * onResume fetch it.
     */
    private boolean postIsLoaded() {
        return (mItem != null && !mItem.shouldReloadPost());
    }

    public static void startActivity(Context context, String mpmId) {
        startActivity(context, mpmId, null);
    }

    /**
     * An empty referer is not added to the intent.
     */
    public static void startActivity(Context context, String mpmId, String referer) {
        Intent intent = getIntent(context, mpmId, false);
        if(!TextUtils.isEmpty(referer)) {
            addBeamRefererToIntent(intent, referer);
        }

        context.startActivity(intent);
    }

    /**
     * Logs a view of the item each time an intent is built here; the notification and share
     * intents below do not log.
     */
    public static Intent getIntent(Context context, String mpmId, boolean openDashboardWhenGoingBack) {
        BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(mpmId, "minuta");

        Intent result = new Intent(context, NewMpmDetailActivity.class);
        result.putExtra(PARAMETER_MPM_ID, mpmId);
        result.putExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, openDashboardWhenGoingBack);
        return result;
    }

    /**
     * Marks the intent as opened from a notification, which feeds the new reading session, and
     * returns to the dashboard on back.
     */
    public static Intent getIntentForNotification(Context context, String mpmId) {
        Intent result = new Intent(context, NewMpmDetailActivity.class);
        result.putExtra(PARAMETER_MPM_ID, mpmId);
        result.putExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, true);
        addOpenedFromNotificationToIntent(result, true);
        return result;
    }

    /**
     * Sets the share flag, so the share panel opens once the post has loaded.
     */
    public static Intent getIntentToShare(Context context, String mpmId) {
        Intent result = new Intent(context, NewMpmDetailActivity.class);
        result.putExtra(PARAMETER_MPM_ID, mpmId);
        result.putExtra(PARAMETER_MPM_SHARE, true);
        result.putExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, true);
        return result;
    }
}
