/*
 * Shows a scrolling timeline of posts, either as the default main screen (no Parameters) or as a
 * topic, category, important-only or newest screen chosen by the launching Intent. Loading starts
 * in loadItems or loadNextPage, which go through launchLoader to MpmTimelineService tagged with
 * mScreenId; results come back as sticky EventBus events, and onTimelineLoaded keeps only those
 * whose screen id matches before it replaces, appends or merges post ids into the TimelineAdapter
 * and rebuilds the footer and sticky header. The toolbar carries audio play, continue and pause
 * actions bound to the app AudioManager, kept current by a repeating timer while audio is active.
 * A recycler listener removes posts from the unread lists as their rows scroll away, and those
 * lists drive the unread badge. EventBus registration lasts from onStart to onStop, so every
 * subscriber method runs only while the screen is started.
 */
package com.zenririx.android.minutapominute;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenririx.android.minutapominute.audio.AudioManager;
import com.zenririx.android.minutapominute.audio.AudioPlayerService;
import com.zenririx.android.minutapominute.audio.AudioSessionManager;
import com.zenririx.android.minutapominute.data.Feature;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.MpmMenu;
import com.zenririx.android.minutapominute.models.MpmStickyItem;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.MpmTimelineService;
import com.zenririx.android.minutapominute.services.NextAudioPageService;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.services.TopicFollowsSyncService;
import com.zenririx.android.minutapominute.services.YoutubeVideoTitleService;
import com.zenririx.android.minutapominute.services.auth.CheckTokenService;
import com.zenririx.android.minutapominute.services.bookmarks.AddBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.services.newauth.auth.SubscriptionsResponse;
import com.zenririx.android.minutapominute.ui.AudioIntroActivity;
import com.zenririx.android.minutapominute.ui.BookmarksHandler;
import com.zenririx.android.minutapominute.ui.FontSizeActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;
import com.zenririx.android.minutapominute.ui.SearchActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.TrendingTopicsActivity;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationCategoriesDialog;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmTextMovementMethod;
import com.zenririx.android.minutapominute.ui.views.SwipeRefreshLayoutWithFeatureWebScrollingFix;
import com.zenririx.android.minutapominute.utils.AnimUtils;
import com.zenririx.android.minutapominute.utils.FeatureView;
import com.zenririx.android.minutapominute.utils.FeatureView.FeatureUrlParameters;
import com.zenririx.android.minutapominute.utils.FeatureView.RefreshFeatureMode;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.HorizontalScrollViewWithListener;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the share, navigation drawer, timeline adapter and bookmark callback target, so the
 * list rows, drawer fragment and share view all call back into this activity.
 */
public class MainActivity extends BaseActivity implements ShareView.ShareHandler,
        NavigationDrawerFragment.NavigationDrawerCallbacks, TimelineAdapter.TimelineAdapterInterface, BookmarksHandler {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. The Beam session key's
     * stored string differs from its constant name, so any other code that reads it must use the
     * constant rather than the name.
     */
    private static final String SAVE_DATA_LIST_ITEMS = "SAVE_DATA_LIST_ITEMS";
    private static final String SAVE_DATA_LIST_VIEW_SELECTION = "SAVE_DATA_LIST_VIEW_SELECTION";
    private static final String SAVE_DATA_STICKY_ITEM = "SAVE_DATA_STICKY_ITEM";
    private static final String SAVE_DATA_UNREAD_LIST_ITEMS = "SAVE_DATA_UNREAD_LIST_ITEMS";
    private static final String SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER = "SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER";
    private static final String SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN = "SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN";
    private static final String SAVE_TOPICS_SCROLL = "SAVE_TOPICS_SCROLL";
    private static final String SAVE_DATA_ALL_DATA_LOADED = "SAVE_DATA_ALL_DATA_LOADED";
    private static final String SAVE_DATA_PARAMS = "SAVE_DATA_PARAMS";
    private static final String SAVE_DATA_SCREEN_ID = "SAVE_DATA_SCREEN_ID";
    private static final String SAVE_DATA_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";
    /**
     * Dialog ids passed to getChoiceDialog().showDialog and matched in onDialogResult to tell
     * which prompt a button press belongs to.
     */
    private static final int DIALOG_IMPORTANT_NOTIFICATIONS = 1;
    static final int DIALOG_LOGOUT = 2;
    private static final int DIALOG_IMPORTANT_NOTIFICATIONS_REMINDER = 3;
    private static final int DIALOG_ENDED_AUDIO = 5;
    /**
     * Request codes for the login and font size screens, matched in onActivityResult. The font
     * size code is handled whatever the result code is; the login codes act only on
     * RegisterLauncherActivity.RESULT_LOGGED_IN.
     */
    public static final int ACTIVITY_LOGIN_FOR_BOOKMARKS_SCREEN = 7;
    static final int ACTIVITY_PROFILE = 4;
    private static final int ACTIVITY_LOGIN_FOR_BOOKMARK = 8;
    private static final int ACTIVITY_LOGIN_FOR_AUDIO = 6;
    private static final int ACTIVITY_FONT_SIZE = 314;
    /**
     * Before a smooth scroll the list first jumps to within this many rows of the target. Example:
     * scrolling to the top from row 40 jumps to row 4, then animates the last 4 rows over
     * SMOOTH_SCROLL_DURATION milliseconds.
     */
    private static final int SMOOTH_SCROLL_OFFSET = 4;
    private static final int SMOOTH_SCROLL_DURATION = 200;
    /**
     * Intent extra that carries the Parameters object; its absence is what makes the screen run in
     * default main mode.
     */
    private static final String PARAMS = "PARAMS";
    public static final String PARAM_SCROLL_TO_PLAYING_MPM = "PARAM_OPEN_PLAYING_MPM";
    /**
     * Views bound by ButterKnife.bind in onCreate; they are null until that call, so nothing may
     * touch them before setContentView and bind.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(android.R.id.list)
    StickyListHeadersListView mListView;
    @BindView(R.id.share_view)
    ShareView mShareView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_mpm_logo)
    ImageView mToolbarLogo;
    @BindView(R.id.toolbar_mpm_logo_cz)
    ImageView mToolbarLogoCZ;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayoutWithFeatureWebScrollingFix mSwipeRefreshLayout;
    @BindView(R.id.timelineLoadingHolder)
    FrameLayout mTimelineLoading;
    @BindView(R.id.shimmer_view_fullscreen_container)
    ShimmerFrameLayout mFullScreenShimmer;
    @BindView(R.id.unread_icon)
    ImageView mUnreadIcon;
    @BindView(R.id.unread_label)
    TextView mUnreadLabel;
    @BindView(R.id.unread_holder)
    View mUnreadHolder;
    @BindView(R.id.activity_background)
    View mActivityBackground;
    @BindView(R.id.notification_categories_dialog)
    NotificationCategoriesDialog mNotificationCategoriesDialog;
    @BindView(R.id.notification_types_dialog)
    NotificationTypePickerDialog mNotificationTypesDialog;
    @BindView(R.id.stickyNotifications)
    LinearLayout mNotificationsHolder;
    @BindView(R.id.stickyNotificationsPaddingHolder)
    LinearLayout mNotificationsClickHolder;
    @BindView(R.id.notificationsIcon)
    LinearLayout mNotificationsIcon;
    @BindView(R.id.notificationsTopSeparator)
    View mNotificationsTopSeparator;
    @BindView(R.id.notificationsTitle)
    TextView mNotificationsTitle;
    @BindView(R.id.toast_offset_view)
    View mToastOffsetView;
    @BindView(R.id.toast_holder)
    LinearLayout mToastView;
    /**
     * Created once in createAdapter during onCreate and kept for the activity's life; its listData
     * is the list of shown posts.
     */
    private TimelineAdapter mListAdapter;
    /**
     * Null means default main mode; otherwise it selects a topic, category, important or newest
     * screen and holds the title shown in the toolbar.
     */
    private Parameters mParameters;
    /**
     * The pending task that hides the bottom network error bar, kept so a new error can cancel it
     * and restart the countdown.
     */
    private Runnable mNetworkErrorRunnable;
    /**
     * Random id sent with every timeline and next-audio-page request. Responses carrying a
     * different id are ignored, and reloadWholeScreen replaces it so late answers for an earlier
     * selection are dropped.
     */
    private String mScreenId;
    private MpmStickyItem mStickyItem;
    private FeatureView mHeaderFeatureView;
    /**
     * Posts still counted as unread. This file only removes entries (when their rows are recycled)
     * or resets the counter list; mUnreadItemsForCounter is the subset that the badge counts.
     */
    @NonNull
    public List<TimelineAdapter.UiPost> mUnreadItems = new ArrayList<>();
    @NonNull
    public List<TimelineAdapter.UiPost> mUnreadItemsForCounter = new ArrayList<>();
    /**
     * While true, recycled rows do not remove posts from the unread lists. It is set around
     * programmatic scrolls and list refreshes, where rows leave the screen without the user having
     * read them.
     */
    public boolean mDoNotRemoveUnreadItemsFromList = false;
    private View mHeaderView;
    private View mFooterView;
    @Nullable
    private MpmMenu mSelectedMenu;
    private View mSearchClickHolder;
    private View mAudioActionView;
    private View mAudioPlayHolderClick;
    private View mAudioContinueHolderClick;
    private View mAudioPauseHolderClick;
    private View mAudioPauseIcon;
    private View mAudioProgress;
    /**
     * Posts the delayed hide of the bottom network error bar; created with the activity, so it
     * runs on the thread that built it.
     */
    private Handler mNetworkErrorHandler = new Handler();
    /**
     * Horizontal scroll offset of the topic chips, updated by their scroll listener and reapplied
     * each time the header is rebuilt.
     */
    private int mTopicsScroll = 0;
    /**
     * Number of rows past which the topic notification bar hides; null until first needed, then
     * set to 1 or 3, and reset to null after the notification dialog is used.
     */
    @Nullable
    private Integer numberOfItemsToScrollToHideNotifications;
    /**
     * Paging state: mAllDataLoaded comes from the last successful response, and mIsLoadingNextPage
     * blocks a second next-page request until the first answers or the screen pauses.
     */
    private boolean mAllDataLoaded = false;
    private boolean mIsLoadingNextPage = false;
    /**
     * Topic screens show all messages while true and only important ones while false; toggled by
     * the switch in the sticky header.
     */
    private boolean mTopicAllMessages = true;
    private boolean mFollowingInProgress = false;
    private boolean mIsScrolling = false;
    /**
     * Theme and orientation seen at the last check, compared in onConfigurationChanged to decide
     * whether the feature web view must be refreshed.
     */
    private boolean lastDarkMode;
    private int lastOrientation;
    /**
     * Repeating timer that refreshes the toolbar audio actions; at most one exists because
     * startAudioTimerIfNeeded cancels the previous one first.
     */
    private Timer mAudioTimer;
    /**
     * Cached timeline object for the current selection, built lazily by getOpenedTimeline and
     * cleared whenever the selection or topic filter changes.
     */
    private AudioManager.PlayingTimeline mCurrentTimeline;
    private boolean mScrollToPlayingMpmWhenTimelineLoaded;
    /**
     * Id of the current Beam listing session, or null before one is created; saved across
     * recreation and ended when another menu item is chosen.
     */
    private String mBeamListingSessionId;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Post id remembered while the login screen is open, so bookmarkItemAfterLogin can finish the
     * bookmark once the user returns logged in.
     */
    private String mMpmIdToBookmarkAfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, which the SplashScreen library requires for the splash
        // to be handled on this activity.
        SplashScreen.installSplashScreen(this);

        // Parameters and screen id must be known before anything else, since most later steps
        // branch on isDefaultMainMode. A fresh launch gets a new screen id; a recreated one keeps
        // its old id so responses already in flight still match. The scroll-to-playing flag is
        // read only on a fresh launch and stays false after recreation.
        if (savedInstanceState == null) {
            mScreenId = UUID.randomUUID().toString();
            if (getIntent() != null) {
                mParameters = getIntent().getParcelableExtra(PARAMS);
                mScrollToPlayingMpmWhenTimelineLoaded = getIntent().getBooleanExtra(PARAM_SCROLL_TO_PLAYING_MPM, false);
            }
        } else {
            mParameters = savedInstanceState.getParcelable(SAVE_DATA_PARAMS);
            mScreenId = savedInstanceState.getString(SAVE_DATA_SCREEN_ID);
        }

        // Records the starting theme and orientation, so the first onConfigurationChanged compares
        // against the state this screen was created with.
        saveConfigValues();

        super.onCreate(savedInstanceState);

        // Marks that a default main screen exists; onDestroy clears it only when the activity is
        // really finishing, not on recreation.
        if (isDefaultMainMode()) {
            BaseApplication.getInstance().getAppData().mMainActivityIsOpened = true;
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setupToolbarNavigationBack(mToolbar, null);

        // Loads the persisted menu selection; the Realm instance is opened only for the lookup and
        // closed right after.
        Realm realm = Realm.getDefaultInstance();
        mSelectedMenu = MpmMenu.getSelectedMenu(realm);
        realm.close();

        // A launching Intent overrides the persisted menu. Example: a category screen for id 12
        // uses MpmMenu.createCategory("12"). Topic screens and any other mode end with a null menu
        // and rely on mParameters alone.
        if (mParameters != null) {
            if (mParameters.isOnlyImportantMode()) {
                mSelectedMenu = MpmMenu.createImportant(this);
            } else if (mParameters.isNewest()) {
                mSelectedMenu = MpmMenu.createNewest(this);
            } else if (mParameters.categoryId != -1) {
                mSelectedMenu = MpmMenu.createCategory(mParameters.categoryId + "");
            } else {
                mSelectedMenu = null;
            }
        }

        // Ad slot width is the display width minus the default padding on both sides. Example:
        // 1080 px wide with 16 px padding gives 1048 px.
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        BaseApplication.getInstance().getAppData().mAdvertisingWidth = displaySize.x - defaultPadding * 2;
        BaseApplication.getInstance().getAppData().mAdvertisingHeight = getResources().getDimensionPixelSize(R.dimen.advertisingHeight);

        // Automatic night mode switching runs only on a fresh launch of the default main screen,
        // not on recreation or on secondary screens.
        if (savedInstanceState == null && isDefaultMainMode()) {
            BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        }

        // Bars start hidden; they are shown later by data, errors and scrolling, each with its own
        // animation.
        mNotificationsHolder.setVisibility(View.INVISIBLE);
        updateNoDataPositionIfNeeded();
        mBottomNoConnectionHolder.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mUnreadHolder.setVisibility(View.INVISIBLE);
        mToastView.setVisibility(View.INVISIBLE);

        loginTwitterGuest();

        // Secondary screens lock the drawer closed and keep the back navigation set up above; the
        // default screen swaps the navigation icon for a menu icon that opens the drawer.
        boolean lockDrawer = !isDefaultMainMode();
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        if (lockDrawer) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mNavigationDrawerFragment.getView());
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
            mToolbar.setNavigationContentDescription(R.string.accessibility_open_main_menu);
        }

        // Pull-to-refresh asks for the newest page and reloads the feature web content; when
        // offline, loadItems ends the refresh and shows the error bar.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkingUtils.isConnected(MainActivity.this)) {
                    showNetworkErrorView(null);
                }
                loadItems();
                mHeaderFeatureView.refreshFeatureWeb(MainActivity.this, RefreshFeatureMode.CONTENT);
            }
        });

        updateColors();

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Makes the sticky section header slightly translucent while it is being pushed up
        // (negative offset) and opaque otherwise.
        mListView.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                if (offset < 0) {
                    header.setAlpha(0.88f);
                } else {
                    header.setAlpha(1f);
                }
            }
        });

        // The unread handler and the normal scroll listener must exist before the adapter fills
        // the list, so the first scroll events are handled.
        setUnreadItemsHandler();
        setClassicListViewListener();

        // The adapter starts empty; rows appear only when onTimelineLoaded delivers ids or the
        // saved list is restored below.
        createAdapter(new ArrayList<>());

        // Tapping either logo acts like tapping the unread badge: the counter is cleared and the
        // list scrolls to the top.
        mToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnreadHolder.performClick();
            }
        });
        mToolbarLogoCZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnreadHolder.performClick();
            }
        });
        mNotificationsClickHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNotificationsHolderClick();
            }
        });
        mUnreadHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnreadItemsForCounter = new ArrayList<>();
                smoothScrollToTop();
            }
        });

        mMainNoConnectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFullScreenErrorRefreshClick();
            }
        });

        // On a fresh launch the full-screen loading view appears when online; when offline an
        // empty footer and the full-screen error appear instead, because the list has no rows.
        if (savedInstanceState == null) {
            if (NetworkingUtils.isConnected(MainActivity.this)) {
                showSwipeToRefreshLoading(true);
            } else {
                addNoMoreDataFooter(true);
                showNetworkErrorView(null);
            }
            if (isDefaultMainMode()) {
                showInitialLaunchIntroDialogs();
            }
            showAddConsentIfNeeded();
        } else {
            // On recreation the restored values must be in place before the list is rebuilt, since
            // footers, header and the unread badge read them.
            showSwipeToRefreshLoading(false);

            mAllDataLoaded = savedInstanceState.getBoolean(SAVE_DATA_ALL_DATA_LOADED);
            mStickyItem = savedInstanceState.getParcelable(SAVE_DATA_STICKY_ITEM);
            mUnreadItems = savedInstanceState.getParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS);
            mUnreadItemsForCounter = savedInstanceState.getParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER);
            mTopicsScroll = savedInstanceState.getInt(SAVE_TOPICS_SCROLL);
            mBeamListingSessionId = savedInstanceState.getString(SAVE_DATA_BEAM_SESSION_ID);
            mMpmIdToBookmarkAfterLogin = savedInstanceState.getString(SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN);

            // Items are saved only when the list had rows, so null means the list was empty when
            // the state was saved.
            ArrayList<TimelineAdapter.UiPost> items = savedInstanceState.getParcelableArrayList(SAVE_DATA_LIST_ITEMS);
            // With no rows: offline shows the full-screen error; online shows the loading view,
            // plus a "no more data" footer when an empty list was saved.
            if (items == null || items.isEmpty()) {
                if (!NetworkingUtils.isConnected(this)) {
                    addNoMoreDataFooter(true);
                    showNetworkErrorView(null);
                } else {
                    showSwipeToRefreshLoading(true);
                    if (items != null) {
                        addNoMoreDataFooter(false);
                    }
                }
            } else {
                // The saved first visible position is applied only if it still fits. Example:
                // position 25 with 20 restored items is ignored and the list stays at the top.
                int position = savedInstanceState.getInt(SAVE_DATA_LIST_VIEW_SELECTION);
                mListAdapter.setInitialData(items);
                if (position < items.size()) {
                    mListView.setSelection(position);
                }
                // The footer matches mAllDataLoaded: a "no more data" footer when everything is
                // loaded, otherwise a loading footer that triggers paging.
                removeLoadingFooter();
                if (mAllDataLoaded) {
                    addNoMoreDataFooter(false);
                } else {
                    addLoadingFooter();
                }
                if (!NetworkingUtils.isConnected(this)) {
                    showNetworkErrorView(null);
                }
            }

            // The header is rebuilt from the restored sticky item so topics, lives and the feature
            // view appear without waiting for a response.
            addStickyHeader(mStickyItem);
        }

        BaseApplication.getInstance().checkTokenIfNeeded();

        // Secondary screens show a text title instead of the logo; showScreenTitle at the end
        // makes the final choice.
        if (!isDefaultMainMode()) {
            mToolbarLogo.setVisibility(View.GONE);
            mToolbarLogoCZ.setVisibility(View.GONE);
        } else {
            showScreenLogo();
        }

        // The "already logged in" notice shows once: the app-wide flag is cleared as soon as the
        // dialog is shown.
        if (savedInstanceState == null) {
            if (BaseApplication.getInstance().getAppData().mShowAlreadyLoggedInDialog) {
                getChoiceDialog().showDialog(null, getString(R.string.magic_login_already_logged_title), getString(R.string.magic_login_already_logged_message), getString(R.string._ok), true);
                BaseApplication.getInstance().getAppData().mShowAlreadyLoggedInDialog = false;
            }
        }
        // On a fresh default launch the audio intro screen opens 700 ms later, when the app
        // settings say it is still due.
        if (isDefaultMainMode()) {
            if (savedInstanceState == null && BaseApplication.getInstance().getSharedPrefsData().shouldShowAudioIntro()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AudioIntroActivity.startActivity(MainActivity.this);
                        } catch (Exception e) {
                        }
                    }
                }, 700);
            }
        }

        showScreenTitle();
    }

    @Override
    protected void onDestroy() {
        // mHeaderFeatureView is always set here, because createAdapter builds the header during
        // onCreate.
        super.onDestroy();
        mHeaderFeatureView.destroy();
        // Only a finishing default screen clears the app-wide opened flag; a configuration
        // recreation keeps it set.
        if (isFinishing() && isDefaultMainMode()) {
            BaseApplication.getInstance().getAppData().mMainActivityIsOpened = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // List state is saved only when the adapter holds data. The item list is saved only when
        // non-empty, which is how onCreate tells an empty list from a filled one, and the unread
        // lists are stored as new ArrayLists.
        if (mListAdapter != null && mListAdapter.listData != null) {
            if (mStickyItem != null) {
                outState.putParcelable(SAVE_DATA_STICKY_ITEM, mStickyItem);
            }
            if (mListAdapter != null && mListAdapter.getCount() > 0) {
                outState.putParcelableArrayList(SAVE_DATA_LIST_ITEMS, mListAdapter.listData);
            }
            outState.putParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS, new ArrayList<>(mUnreadItems));
            outState.putParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER, new ArrayList<>(mUnreadItemsForCounter));
            outState.putInt(SAVE_DATA_LIST_VIEW_SELECTION, mListView.getFirstVisiblePosition());
            outState.putInt(SAVE_TOPICS_SCROLL, mTopicsScroll);
        }
        // Identity values are saved on every path, so a recreated screen keeps its mode, screen
        // id, paging flag, Beam session and pending bookmark.
        if (mParameters != null) {
            outState.putParcelable(SAVE_DATA_PARAMS, mParameters);
        }
        outState.putString(SAVE_DATA_SCREEN_ID, mScreenId);
        outState.putBoolean(SAVE_DATA_ALL_DATA_LOADED, mAllDataLoaded);
        outState.putString(SAVE_DATA_BEAM_SESSION_ID, mBeamListingSessionId);
        outState.putString(SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN, mMpmIdToBookmarkAfterLogin);
    }

    @Override
    protected void onResume() {
        // Every resume asks for the newest page before super.onResume. launchLoader marks it as a
        // first load only when the adapter is empty, so a filled list is refreshed, not replaced.
        loadItems();
        if (!NetworkingUtils.isConnected(this)) {
            showNetworkErrorView(null);
        }

        super.onResume();

        // Bars and the unread badge are refreshed because settings or data may have changed while
        // another screen was on top.
        updateNotificationsBar();
        showHideUnreadView();
        mHeaderFeatureView.refreshFeatureWeb(this, RefreshFeatureMode.CONTENT);

        // Each service decides on its own whether a reload is due; responses arrive as sticky
        // events handled below.
        SetupService.loadIfNeeded(this);
        SetupService.loadPartialIfNeeded(this);
        BookmarksService.loadBookmarksIfNeeded(this);
        TopicFollowsSyncService.loadFollowsIfNeeded(this);

        // A screen that already had a Beam session starts a new one on every resume; a screen
        // without one gets it from onTimelineLoaded once data arrives.
        if (mBeamListingSessionId != null) {
            createBeamEvent();
        }
        startBeamListingTimer();
        // The audio actions are redrawn without animation, and the refresh timer restarts only if
        // some post is loaded in the player.
        showAudioView(false);
        if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null) {
            startAudioTimerIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the flag lets paging start again after resume, even if the pending next-page
        // response is later discarded.
        mIsLoadingNextPage = false;
        stopAudioTimer();
        stopBeamListingTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky events posted while the screen was stopped are delivered as soon as it registers
        // again, and each handler removes its event once consumed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The adapter's Realm is closed while stopped; the adapter is expected to reopen it when
        // it next reads data.
        mListAdapter.closeRealm();
        hideNetworkErrorToastView();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order, the notification categories dialog, the drawer and the share
        // sheet, and leaves the screen only when none of them is open.
        if (mNotificationCategoriesDialog.isShown()) {
            mNotificationCategoriesDialog.hide();
        } else if (mNavigationDrawerFragment != null && mDrawerLayout.isDrawerOpen(mNavigationDrawerFragment.getView())) {
            closeDrawer();
        } else if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item's action view holds every toolbar audio and search control;
        // invalidateOptionsMenu rebuilds it, so these references are renewed on each call.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_main_menu);
        mAudioActionView = item.getActionView();
        mSearchClickHolder = mAudioActionView.findViewById(R.id.search_click);
        // Search is offered only on the default main screen.
        if (isDefaultMainMode()) {
            mSearchClickHolder.setVisibility(View.VISIBLE);
            mSearchClickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity.startActivity(MainActivity.this, true);
                }
            });
        } else {
            mSearchClickHolder.setVisibility(View.GONE);
        }
        mAudioPlayHolderClick = mAudioActionView.findViewById(R.id.audio_play_click);
        mAudioContinueHolderClick = mAudioActionView.findViewById(R.id.audio_continue_click);
        mAudioPauseHolderClick = mAudioActionView.findViewById(R.id.audio_pause_click);
        mAudioPauseIcon = mAudioActionView.findViewById(R.id.audio_pause_icon);
        mAudioProgress = mAudioActionView.findViewById(R.id.audio_progress);

        TalkBackUtils.setViewAsButton(mSearchClickHolder, getString(R.string.accessibility_open_search));
        TalkBackUtils.setViewAsButton(mAudioContinueHolderClick, getString(R.string.accessibility_audio_continue));
        TalkBackUtils.setViewAsButton(mAudioPauseHolderClick, getString(R.string.accessibility_audio_pause));
        // The play button's spoken action depends on login state at the time the menu is built:
        // play when logged in, otherwise open login.
        String startLabel = getString(BaseApplication.getInstance().isUserLoggedIn() ? R.string.accessibility_audio_play : R.string.accessibility_to_open_login);
        TalkBackUtils.setViewAsButtonWithCustomActionLabel(mAudioPlayHolderClick, getString(R.string.accessibility_audio_start), startLabel);

        // Logged-in users start the queue for this screen's timeline. Others are sent to login
        // only when a Beam session exists; after a successful login onActivityResult starts
        // playback.
        mAudioPlayHolderClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().isUserLoggedIn()) {
                    startPlayingAudio(true, null, getOpenedTimeline());
                } else {
                    FirebaseCrashlytics.getInstance().log("Click on first play timeline");
                    Realm realm = Realm.getDefaultInstance();
                    BeamListingSession session = getBeamListingSession(realm);
                    if (session != null) {
                        BeamAudioJson.createLoginRequiredTimelineEvent(session.getLastSessionId());
                        RegisterLauncherActivity.startActivity(MainActivity.this, ACTIVITY_LOGIN_FOR_AUDIO);
                    }
                    realm.close();
                }
            }
        });
        // Pause is ignored while the player is loading or buffering; otherwise the player, media
        // session state and listeners are updated before the toolbar switches to its paused state.
        mAudioPauseHolderClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseApplication.getInstance().getAudioManager().isLoadingOrBuffering()) {
                    FirebaseCrashlytics.getInstance().log("Click on pause playing timeline");
                    BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, true);
                    AudioSessionManager.updatePlaybackState();
                    BaseApplication.postOnMain(new AudioPlayerService.PlaybackChange());
                    showAudioView(true);
                }
            }
        });
        // Continue does not resume directly; it opens a popup offering to resume or to restart
        // this screen's timeline.
        mAudioContinueHolderClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrashlytics.getInstance().log("Click on continue playing timeline");
                showAudioPlayPopup(mAudioContinueHolderClick);
            }
        });

        // The action view exists only from here on, so this is the first call of showAudioView
        // that can draw anything.
        showAudioView(false);

        return true;
    }

    /**
     * Runs when the activity handles a configuration change itself. Everything sized from padding,
     * width, orientation or theme is recomputed, and the sticky header is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolbarHeight(mToolbar);
        refreshFeatureIfThemeChanged();
        refreshFeatureIfOrientationChanged();
        refreshList();
        addStickyHeader(mStickyItem);
        updateNotificationBarPadding();
        updateLoadingPadding();
        updateOfflineViewPadding();
        mHeaderFeatureView.setFeatureWebViewWidth(this);
        mShareView.updateWidth();
        if (mNotificationCategoriesDialog != null) {
            mNotificationCategoriesDialog.updatePadding();
        }
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        onNightModeChange(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The font size screen is handled whatever its result. Login results act only on
        // RESULT_LOGGED_IN and resume the step that needed login: the bookmarks screen, a single
        // bookmark or audio playback.
        if (requestCode == ACTIVITY_FONT_SIZE) {
            onFontSizeChange();
        } else if (requestCode == ACTIVITY_LOGIN_FOR_BOOKMARKS_SCREEN && resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
            mNavigationDrawerFragment.onBookmarksClick();
        } else if (requestCode == ACTIVITY_LOGIN_FOR_BOOKMARK && resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
            bookmarkItemAfterLogin();
        } else if (requestCode == ACTIVITY_LOGIN_FOR_AUDIO && resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
            // Playback starts 100 ms after returning from login; any failure is reported to
            // Crashlytics instead of crashing the screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startPlayingAudio(true, null, getOpenedTimeline());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }, 100);
        }
    }

    @Override
    public String getScreenName() {
        return isTopicMode() ? "Tema" : "Timeline";
    }

    @Override
    public String getScreenClass() {
        return isTopicMode() ? "TopicTimelineActivity" : "MainTimelineActivity";
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        // for no data warning
        showSwipeToRefreshLoading(true);
        loadItems();
    }

    @Override
    public void onDialogResult(int dialog, int button) {
        // The positive button accepts. Declining either notification popup still records it, so it
        // is not offered again.
        if (dialog == DIALOG_IMPORTANT_NOTIFICATIONS) {
            // The intro popup is marked shown before the button is checked, so any answer,
            // including dismissal, counts as shown.
            BaseApplication.getInstance().getSharedPrefsData().doNotShowIntroNotificationsPopup();
            if (button == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addAllCategories();
                mNotificationCategoriesDialog.showImportantCategoriesPopup();
            }
        } else if (dialog == DIALOG_LOGOUT) {
            // Logout is confirmed only by the positive button; the drawer then hides user-only
            // items and redraws the bookmark count.
            if (button == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getAppData().logout();
                mNavigationDrawerFragment.showHideUserMenuItems();
                mNavigationDrawerFragment.showBookmarksCount();
            }
        } else if (dialog == DIALOG_IMPORTANT_NOTIFICATIONS_REMINDER) {
            // The reminder is marked shown whatever the answer; accepting subscribes to all
            // categories and asks for the system notification permission.
            BaseApplication.getInstance().getSharedPrefsData().doNotShowTurnOnNotificationsReminderPopupShown();
            if (button == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addAllCategories();
                refreshNotifications();
                BaseApplication.getInstance().showNotificationPermissionDialog(this);
            }
        } else if (dialog == DIALOG_ENDED_AUDIO) {
            // The positive button loads the next page of the playing timeline, and the answer
            // arrives in onAudioNextPageLoaded. Any other button stops the player.
            if (button == ChoiceBottomDialog.BUTTON_POSITIVE) {
                if (BaseApplication.getInstance().getAudioManager().getPlayingTimeline() != null) {
                    showProgressDialog();
                    BaseApplication.getInstance().getAudioManager().getPlayingTimeline().loadNextAudioPage(this, mScreenId, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
                }
            } else {
                BaseApplication.getInstance().getAudioManager().stopPlayer(false);
            }
        }
    }

    @Override
    public void refreshListForBookmarks(String postId) {
        refreshList();
    }

    @Override
    public void showBookmarkNetworkError() {
        showNetworkErrorView(null);
    }

    @Override
    public void openLoginForBookmark(String postId) {
        mMpmIdToBookmarkAfterLogin = postId;
        RegisterLauncherActivity.startActivity(MainActivity.this, ACTIVITY_LOGIN_FOR_BOOKMARK);
    }

    @Override
    public void onCategorySelected(MpmMenu menuItem) {
        if (mBeamListingSessionId != null) {
            finishBeamSession();
        }
        mBeamListingSessionId = null;
        mSelectedMenu = menuItem;
        clearOpenedTimelineObject();
        showScreenTitle();
        reloadWholeScreen();
        showAudioView(true);
    }

    /**
     * Colors are reapplied and the options menu rebuilt; the list is redrawn only when asked, and
     * the feature view reloads only if the theme actually changed.
     */
    private void onNightModeChange(boolean refreshMainList) {
        updateColors();
        invalidateOptionsMenu();
        if (refreshMainList) {
            refreshList();
        }
        refreshFeatureIfThemeChanged();
    }

    @Override
    public void onFontSizeChange() {
        refreshList();
        updateStickyHeaderFontAndColors();
        mHeaderFeatureView.refreshFeatureWeb(this, RefreshFeatureMode.FONT);
    }

    @Override
    public void showFontChangeScreen() {
        FontSizeActivity.startActivity(this, ACTIVITY_FONT_SIZE);
    }

    @Override
    public void onTimeZoneSettingChange() {
        refreshList();
    }

    @Override
    public void onShareClick(String shareText) {
        mShareView.openShare(shareText);
    }

    @Override
    public void onShareClick(Post mpmItem) {
        mShareView.openShare(mpmItem);
    }

    @Override
    public void onLongShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onLongShareClick(String shareText) {
        mShareView.openShare(shareText);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutomaticLogout(BaseIntentService.OnServerLogout data) {
        BaseApplication.getInstance().getAppData().logout();
        mNavigationDrawerFragment.showHideUserMenuItems();
        new MaterialDialog.Builder(this)
                .title(R.string.logout_from_server_dialog_title)
                .content(R.string.logout_from_server_dialog_message)
                .positiveText(R.string._ok)
                .autoDismiss(true)
                .cancelable(true)
                .show();
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimelineLoaded(MpmTimelineService.MpmTimelineResponse data) {
        // Responses for other screens are left sticky and untouched, so the screen they belong to
        // can still consume them.
        if (mScreenId.equals(data.screenId)) {
            // The id of the current last row is needed to check that a next-page answer continues
            // this list.
            String currentLastItemId = null;
            if (mListAdapter != null && mListAdapter.getCount() > 0) {
                currentLastItemId = mListAdapter.listData.get(mListAdapter.listData.size() - 1).itemId;
            }
            // A next-page answer is dropped when the list is empty or now ends with another post
            // than the one the request started after. Example: the request was sent after post A
            // but a refresh has since made the list end with post B.
            if (data.wasLoadingMoreItems && (TextUtils.isEmpty(currentLastItemId) || !data.lastItemId.equals(currentLastItemId))) {
                // next page does not continue the current list anymore
                EventBus.getDefault().removeStickyEvent(data);
                return;
            }
            if (data.wasLoadingMoreItems) {
                mIsLoadingNextPage = false;
            }
            // Any matching answer ends the loading indicators, whether it succeeded or not.
            showSwipeToRefreshLoading(false);
            // On a network error an empty list also gets an empty footer so the full-screen error
            // stands alone; other errors show the server message.
            if (!data.isOk()) {
                if (data.isNetworkError()) {
                    if (mListAdapter.getCount() <= 0) {
                        addNoMoreDataFooter(true);
                    }
                    showNetworkErrorView(null);
                } else {
                    showNetworkErrorView(data.getErrorMessage());
                }
            } else {
                MpmTimelineService.LoadedData loadedItemInfo = data.loadedData;
                hideFullscreenNetworkError();
                mAllDataLoaded = loadedItemInfo.allItemsLoaded;
                // A Beam session is created only while the screen is resumed and only when none
                // exists yet.
                if (isActivityResumed()) {
                    if (mBeamListingSessionId == null) {
                        createBeamEvent();
                    }
                }
                ArrayList<String> items = loadedItemInfo.itemIds;
                // A title delivered by the server replaces the one passed in the Intent, for
                // example a topic opened by slug without a name.
                if (!TextUtils.isEmpty(loadedItemInfo.title) && mParameters != null) {
                    mParameters.title = loadedItemInfo.title;
                }
                mStickyItem = loadedItemInfo.stickyItem;
                addStickyHeader(loadedItemInfo.stickyItem);

                // A first load replaces the rows and decides between a loading footer (more pages)
                // and a "no more data" footer, then optionally scrolls to the playing post, as
                // requested by the launching Intent.
                if (data.wasFirstLoad) {
                    mListAdapter.replaceData(items);
                    removeLoadingFooter();
                    if (hasMoreResults()) {
                        addLoadingFooter();
                    } else {
                        addNoMoreDataFooter(false);
                    }
                    if (mScrollToPlayingMpmWhenTimelineLoaded && isPlayingInCurrentScreen()) {
                        smoothScrollToPlayingAudioIfPossible();
                    }
                } else if (data.wasLoadingMoreItems) {
                    mListAdapter.addData(items);
                    removeLoadingFooter();
                    if (hasMoreResults()) {
                        addLoadingFooter();
                    } else {
                        addNoMoreDataFooter(false);
                    }
                } else if (!items.isEmpty()) {
                    if (mListAdapter.listData.size() <= 2) {
                        mListAdapter.replaceData(items);
                    } else {
                        String newFirstItemId = mListAdapter.listData.get(0).itemId;
                        String oldLastItemId = items.get(items.size() - 1);

                        Realm realm = Realm.getDefaultInstance();
                        Date newFirstItemPublishedAt = Post.find(realm, newFirstItemId).getPublishedAt();
                        Date oldLastItemPublishedAt = Post.find(realm, oldLastItemId).getPublishedAt();
                        realm.close();
                        if (oldLastItemPublishedAt.compareTo(newFirstItemPublishedAt) >= 0) {
                            // add all as its a bit newer or with same time
                            mListAdapter.replaceData(items);
                        } else {
                            mListAdapter.mergeData(items, oldLastItemPublishedAt);
                        }
                    }
                    // The unread badge is updated because merging may have added posts above the
                    // visible ones.
                    showHideUnreadView();
                }
                updateNotificationsBar();
            }
            EventBus.getDefault().removeStickyEvent(data);
        }
        Log.e("testss", "onTimelineLoaded");
        // These run for every response, including ones for other screens, since the data they
        // depend on may have changed.
        showIntroDialogIfNeeded();
        showScreenTitle();
        showAudioView(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnesignalTopicsSaved(Integer status) {
        // Only status 1 refreshes the topic count in the drawer; any other value is just consumed.
        if (status == 1) {
            if (mNavigationDrawerFragment != null) {
                mNavigationDrawerFragment.showNotificationTopicsCount();
            }
        }
        EventBus.getDefault().removeStickyEvent(status);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCheckTokenFinished(CheckTokenService.CheckTokenResponse data) {
        // A valid token may change which user items the drawer shows.
        if (data.isOk()) {
            mNavigationDrawerFragment.showHideUserMenuItems();
        }
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkFinished(BookmarksService.BookmarksResponse data) {
        // Successful adds and archives show a toast lifted above the notification bar when it is
        // visible; failures show the error bar. The bookmark count and rows are refreshed in every
        // case.
        if (data.isOk()) {
            if (data.isAddingBookmark) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_black, R.string.toast_bookmark_saved);
                updateToastOffsetView();
            } else if (data.isArchivingBookmark) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_outline_black, R.string.toast_bookmark_removed);
                updateToastOffsetView();
            }
        } else {
            if (data.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(data.getErrorMessage());
            }
        }
        mNavigationDrawerFragment.showBookmarksCount();
        refreshList();
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onYoutubeLoadFinished(YoutubeVideoTitleService.YoutubeResponse data) {
        // Rows are redrawn so video titles that just loaded appear in place.
        if (data.isOk()) {
            refreshList();
        }
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotificationsDataSyncedToOnesignal(NotificationData.NotificationSubscription data) {
        refreshNotifications();
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(TopicFollowUnfollowService.FollowResponse data) {
        // The follow request has finished, so the notification bar may show again. The success
        // toast appears only for a follow of this very topic, since the response can belong to
        // another screen's topic.
        mFollowingInProgress = false;
        if (data.isOk()) {
            if (!isDefaultMainMode() && data.getTopicId().equals(mParameters.topicId) && data.getAction() == NotificationTypePickerDialog.Action.FOLLOW) {
                showNotificationSuccessView();
            }
        } else if (data.isNetworkError()) {
            showNetworkErrorView(null);
        } else {
            showNetworkErrorView(data.getErrorMessage());
        }
        updateNotificationsBar();
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTopicSynced(TopicFollowsSyncService.TopicSyncResponse data) {
        // Follow sync finished; only the drawer's topic count depends on it.
        mNavigationDrawerFragment.showNotificationTopicsCount();
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMenuLoaded(SetupService.SetupMenuLoaded data) {
        // A loaded menu lets the drawer fill and may make the notification intro dialog due.
        mNavigationDrawerFragment.showMenu();
        showIntroDialogIfNeeded();
        Log.e("testss", "onMenuLoaded");
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetupLoaded(SetupService.SetupServiceResponse data) {
        // Setup and subscription data change what the sticky header shows, so it is rebuilt from
        // the current sticky item.
        addStickyHeader(mStickyItem);
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubscriptionsLoaded(SubscriptionsResponse data) {
        mNavigationDrawerFragment.showHideUserMenuItems();
        addStickyHeader(mStickyItem);
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioAtTheEnd(AudioPlayerService.AudioAtTheEnd data) {
        // The end-of-queue dialog appears only when the finished post is the current one and
        // playback has stopped; its answer arrives in onDialogResult under DIALOG_ENDED_AUDIO.
        if (BaseApplication.getInstance().getAudioManager().getPlayingTimeline() != null) {
            if (BaseApplication.getInstance().getAudioManager().getPlayingPostId().equals(data.lastPostId) && !BaseApplication.getInstance().getAudioManager().isPlayingAudio()) {
                FirebaseCrashlytics.getInstance().log("MainActivity onAudioAtTheEnd showing dialog");
                Realm realm = Realm.getDefaultInstance();
                getChoiceDialog().showDialog(DIALOG_ENDED_AUDIO, getString(R.string.audio_timeline_end_dialog_title), null, getString(R.string.audio_timeline_end_dialog_load), getString(R.string.audio_timeline_end_dialog_finish), false);
                realm.close();
            }
        }
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioNextPageLoaded(NextAudioPageService.NextAudioPageResponse data) {
        // The progress dialog is hidden for any response, even one for another screen, since it
        // may have been opened here.
        hideProgressDialog();
        if (mScreenId.equals(data.screenId)) {
            if (!data.isOk()) {
                if (data.isNetworkError()) {
                    showNetworkErrorView(null);
                } else {
                    showNetworkErrorView(data.getErrorMessage());
                }
            } else {
                // The new ids go into the existing queue: passing a list makes startPlayingAudio
                // append instead of building a new player.
                startPlayingAudio(true, data.itemIds, BaseApplication.getInstance().getAudioManager().getPlayingTimeline());
            }
        }
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioPreparingStarted(AudioPlayerService.AudioPrepareStartedCallback data) {
        // The event stays sticky unless this screen shows the playing timeline, so a screen that
        // does show it can still receive it after it registers.
        if (isPlayingInCurrentScreen()) {
            smoothScrollToPlayingAudioIfPossible();
            EventBus.getDefault().removeStickyEvent(data);
        }
    }

    @Override
    public void onNetworkConnected(boolean isFromListener) {
        super.onNetworkConnected(isFromListener);
        // Only a real connectivity change reloads: an empty list shows the loading view again, a
        // filled list is redrawn.
        if (isFromListener) {
            loadItems();
            if (mListAdapter != null && mListAdapter.isEmpty()) {
                showSwipeToRefreshLoading(true);
            } else {
                refreshList();
            }
        }
    }

    private void reloadWholeScreen() {
        // A new screen id makes any response still on its way for the old selection fail the match
        // in onTimelineLoaded.
        mScreenId = UUID.randomUUID().toString();
        mAllDataLoaded = false;
        mIsLoadingNextPage = false;
        mStickyItem = null;
        mTopicsScroll = 0;
        // The header view is removed and forgotten, so the next addStickyHeader inflates a fresh
        // one; the feature view is cleared with it.
        removeHeader();
        mHeaderView = null;
        mHeaderFeatureView.clear();

        if (mListAdapter != null) {
            mListAdapter.clearAndRefresh();
        }

        // Online: loading view and request. Offline: an empty header, an empty footer and the
        // full-screen error, since the list is now empty.
        if (NetworkingUtils.isConnected(this)) {
            showSwipeToRefreshLoading(true);
            loadItems();
        }
        if (!NetworkingUtils.isConnected(this)) {
            addStickyHeader(null);
            addNoMoreDataFooter(true);
            showNetworkErrorView(null);
        }
    }

    private void updateNotificationsBar() {
        // The bar offers to turn topic notifications on; its color, ripple and spoken label are
        // reapplied each time it is updated.
        if (shouldBeNotificationStickyBarVisible()) {
            BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mNotificationsTopSeparator);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mNotificationsHolder);
            BaseApplication.getInstance().getColoringUtils().ripple(mNotificationsClickHolder);
            int titleResource;
            if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(getTopicId())) {
                titleResource = R.string.topic_notifications_turn_off;
            } else {
                titleResource = R.string.topic_notifications_turn_on;
            }
            mNotificationsTitle.setText(titleResource);
            TalkBackUtils.setViewAsButton(mNotificationsClickHolder, getString(titleResource));
            mNotificationsTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.button_no_bg_text_dark : R.color.button_no_bg_text));
            BaseApplication.getInstance().getColoringUtils().tintRedCircleIconOnWhiteBg(mNotificationsIcon, false);
            updateNotificationBarPadding();
        } else {
            hideNotificationsBarWithAnim();
        }
    }

    private void updateNotificationBarPadding() {
        // Side padding matches the main content padding, which depends on screen width.
        if (shouldBeNotificationStickyBarVisible()) {
            int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
            mNotificationsClickHolder.setPadding(padding, 0, padding, 0);
        }
    }

    private void updateLoadingPadding() {
        // Assumes a footer exists, which createAdapter guarantees. The footer's shimmer and the
        // full-screen shimmer both get the reduced side padding; a "no more data" footer has no
        // shimmer view and is skipped.
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        View shimmer = mFooterView.findViewById(R.id.shimmer_view_container);
        if (shimmer != null) {
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) shimmer.getLayoutParams());
            params.leftMargin = padding;
            params.rightMargin = padding;
            shimmer.setLayoutParams(params);
        }

        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) mFullScreenShimmer.getLayoutParams());
        params.leftMargin = padding;
        params.rightMargin = padding;
        mFullScreenShimmer.setLayoutParams(params);
    }

    @Override
    public void showNetworkErrorView(String errorMessage) {
        updateOfflineViewPadding();
        setFullscreenErrorLabels(errorMessage);
        setBottomErrorLabels(errorMessage);
        // An empty list shows the full-screen error; otherwise a bottom bar fades in over the
        // list.
        if (mListAdapter.getCount() <= 0) {
            mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        } else {
            // The fade runs only when the bar is not already visible; the bar is moved to the
            // front first so the list cannot cover it.
            if (mBottomNoConnectionHolder.getVisibility() != View.VISIBLE) {
                updateNoDataPositionIfNeeded();
                ((View) mBottomNoConnectionHolder.getParent()).bringToFront();
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mBottomNoConnectionHolder.setVisibility(View.VISIBLE);
                        updateNoDataPositionIfNeeded();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mBottomNoConnectionHolder.startAnimation(anim);
            }
            updateNoDataPositionIfNeeded();

            // Each error cancels the pending hide and schedules a new one, so the bar stays
            // NETWORK_ERROR_DURATION after the latest error, not the first.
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
    }

    private void hideFullscreenNetworkError() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    private void createAdapter(@NonNull ArrayList<String> items) {
        // A loading footer is added before setAdapter and removed right after; adding a footer
        // before setAdapter makes ListView wrap the adapter, so footers can still be added and
        // removed later on older Android versions.
        mListAdapter = new TimelineAdapter(this, 0, items, mListView);
        addLoadingFooter();
        addStickyHeader(null);
        mListView.setAdapter(mListAdapter);
        removeLoadingFooter();
    }

    private void setUnreadItemsHandler() {
        mListView.getWrappedList().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Skipped during programmatic scrolling and list refreshes, where recycling does
                // not mean the user has seen the row.
                if (mDoNotRemoveUnreadItemsFromList) {
                    return;
                }
                // A recycled row's share icon carries its post id as a tag; rows without a tag are
                // ignored.
                View postShareIcon = view.findViewById(R.id.shareIcon);
                if (postShareIcon.getTag() != null) {
                    int positionInUnreadItemsList = -1;
                    // The loop keeps the last matching index; the post is removed from both unread
                    // lists so the badge count drops.
                    for (int i = 0; i < mUnreadItems.size(); i++) {
                        if (mUnreadItems.get(i).itemId.equals(postShareIcon.getTag())) {
                            positionInUnreadItemsList = i;
                        }
                    }
                    if (positionInUnreadItemsList != -1) {
                        if (!mDoNotRemoveUnreadItemsFromList) {
                            TimelineAdapter.UiPost recycledItem = mUnreadItems.get(positionInUnreadItemsList);
                            if (mUnreadItemsForCounter.contains(recycledItem)) {
                                mUnreadItemsForCounter.remove(recycledItem);
                            }
                            mUnreadItems.remove(positionInUnreadItemsList);
                        }
                    }
                }
            }
        });
    }

    private void setSmoothScrollingListener(final int wantedScrollPosition) {
        // Unread removal is paused for the whole animated scroll, and this listener replaces the
        // normal one until the target row is reached.
        mDoNotRemoveUnreadItemsFromList = true;
        showHideUnreadView();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isDestroyed()) {
                    if (scrollState == SCROLL_STATE_FLING) {
                        Glide.with(MainActivity.this).pauseRequests();
                    } else {
                        Glide.with(MainActivity.this).resumeRequests();
                    }
                }

                // mIsScrolling stops audio auto-scrolling from starting while the list already
                // moves.
                mIsScrolling = scrollState != SCROLL_STATE_IDLE;

                // When the scroll settles, the normal listener returns and the target row is
                // pinned to the top. Unread removal resumes 100 ms later, after the final layout
                // pass has recycled its rows.
                if (scrollState == SCROLL_STATE_IDLE) {
                    setClassicListViewListener();
                    mListView.getWrappedList().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView != null) {
                                mListView.setSelectionFromTop(wantedScrollPosition, 0);
                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDoNotRemoveUnreadItemsFromList = false;
                                    }
                                }, 100);
                            }
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the target row ends the special mode early.
                if (firstVisibleItem == wantedScrollPosition) {
                    mDoNotRemoveUnreadItemsFromList = false;
                    setClassicListViewListener();
                }
                handleToolbarElevation(view, firstVisibleItem);
                refreshUnreadViewIfNeededFromScroll(firstVisibleItem);
            }
        });

        // A backup reset after 300 ms, in case no scroll event ever reports the target or an idle
        // state.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // just in case if real listener did not work
                mDoNotRemoveUnreadItemsFromList = false;
                setClassicListViewListener();
            }
        }, 300);

    }

    private void setClassicListViewListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private Animation inAnim;
            private Animation outAnim;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during flings and resumes otherwise, so rows passing
                // quickly do not start downloads.
                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(MainActivity.this).pauseRequests();
                } else {
                    Glide.with(MainActivity.this).resumeRequests();
                }

                mIsScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            boolean errorFooterIsShown = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                handleListPaging(firstVisibleItem, visibleItemCount, totalItemCount);
                handleSwipeToRefreshLayout();
                handleToolbarElevation(view, firstVisibleItem);
                refreshUnreadViewIfNeededFromScroll(firstVisibleItem);
                updateNotificationsBarVisibility();
                // On secondary screens the toolbar title changes depending on whether the first
                // row is visible.
                if (!isDefaultMainMode()) {
                    if (firstVisibleItem <= 0) {
                        updateTitleAfterScroll(true, mParameters.title);
                    } else {
                        updateTitleAfterScroll(false, mParameters.title);
                    }
                }
            }

            private void updateNotificationsBarVisibility() {
                boolean hasItems = (mListAdapter != null && mListAdapter.listData != null && !mListAdapter.listData.isEmpty());
                if (shouldBeNotificationStickyBarVisible() && hasItems) {
                    // Checked 100 ms later so the list position has settled. The threshold is 1
                    // row when topic notifications are on and 3 otherwise. Example: with 3, first
                    // visible row 4 hides the bar; scrolling back to row 3 shows it again.
                    mNotificationsHolder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (numberOfItemsToScrollToHideNotifications == null) {
                                boolean isNotifyActive = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(getTopicId());
                                numberOfItemsToScrollToHideNotifications = isNotifyActive ? 1 : 3;
                            }

                            if (mListView.getFirstVisiblePosition() > numberOfItemsToScrollToHideNotifications && mNotificationsHolder.getVisibility() == View.VISIBLE && outAnim == null) {
                                if (inAnim != null) {
                                    inAnim.cancel();
                                }

                                hideNotificationsBarWithAnim();
                            } else if (mListView.getFirstVisiblePosition() <= numberOfItemsToScrollToHideNotifications && mNotificationsHolder.getVisibility() == View.INVISIBLE && inAnim == null) {
                                if (outAnim != null) {
                                    outAnim.cancel();
                                }

                                showNotificationsBarWithAnim();
                            }
                        }
                    }, 100);
                }
            }

            private void handleListPaging(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts include header and footer rows. Example: 30 rows, first visible 20 and 7
                // visible gives 27 ≥ 27, so the next page is requested; offline, the error bar
                // shows instead.
                if (hasMoreResults() && !isLoadingNextPage() && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    // load more when 3 items from end
                    boolean hasConnection = NetworkingUtils.isConnected(MainActivity.this);
                    if (hasConnection) {
                        loadNextPage();
                    } else if (!errorFooterIsShown && !hasConnection) {
                        showNetworkErrorView(null);
                    }
                }
            }

            private void handleSwipeToRefreshLayout() {
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
                // pulling in the middle of the list scrolls instead of refreshing.
                if (!mSwipeRefreshLayout.isRefreshing() && mListAdapter != null && mListAdapter.listData != null && !mListAdapter.listData.isEmpty()) {
                    int topRowVerticalPosition = (mListView == null || mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
                    int firstVisible = mListView == null ? 0 : mListView.getFirstVisiblePosition();
                    setEnabledSwipeLayout(firstVisible == 0 && topRowVerticalPosition == 0);
                }
            }
        });
    }

    private void hideNotificationsBarWithAnim() {
        // A new animation starts only when none is in progress; the bar becomes INVISIBLE at the
        // end, and the offline bar offset is updated with it.
        if (mNotificationsHolder.getVisibility() == View.VISIBLE) {
            if (mNotificationsHolder.getAnimation() == null || !mNotificationsHolder.getAnimation().isInitialized()) {
                TranslateAnimation outAnim = new TranslateAnimation(0, 0, 0, mNotificationsHolder.getHeight());
                outAnim.setDuration(200);
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNotificationsHolder.setVisibility(View.INVISIBLE);
                        updateNoDataPositionIfNeeded();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mNotificationsHolder.startAnimation(outAnim);
            }
        }
    }

    private void showNotificationsBarWithAnim() {
        // The bar becomes visible when the slide-in starts, so it is seen as it enters.
        if (mNotificationsHolder.getVisibility() != View.VISIBLE) {
            if (mNotificationsHolder.getAnimation() == null || !mNotificationsHolder.getAnimation().isInitialized()) {
                TranslateAnimation inAnim = new TranslateAnimation(0, 0, mNotificationsHolder.getHeight(), 0);
                inAnim.setDuration(200);
                inAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mNotificationsHolder.setVisibility(View.VISIBLE);
                        updateNoDataPositionIfNeeded();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mNotificationsHolder.startAnimation(inAnim);
            }
        }
    }

    private void updateColors() {
        // Every colored part of the screen is retinted, including the sticky header, which is
        // rebuilt.
        mNavigationDrawerFragment.updateColors();
        mShareView.updateColors();
        addStickyHeader(mStickyItem);
        updateNotificationsBar();
        mNotificationCategoriesDialog.showColors();
        mNotificationTypesDialog.showColors();

        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mSwipeRefreshLayout);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mActivityBackground);

        // Footer colors are updated only once a footer exists; the full-screen shimmer always
        // exists.
        if (mFooterView != null) {
            updateFooterNoMoreDataColors();
            updateShimmerLoadingColors(mFooterView);
        }
        updateFullSizeLoadingColors(mFullScreenShimmer);
    }


    private void showScreenTitle() {
        // Both logos are hidden first; only default screens showing the main timeline bring the
        // logo back, when TalkBack is off.
        mToolbarLogo.setVisibility(View.GONE);
        mToolbarLogoCZ.setVisibility(View.GONE);

        // With TalkBack on, a text title is always set so it can be read aloud: the mode title,
        // the app name or the menu name.
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            if (isCategoryMode()) {
                setScreenTitle(mToolbar, mParameters.title);
            } else if (isTopicMode()) {
                setScreenTitle(mToolbar, mParameters.title);
            } else {
                if (mSelectedMenu == null) {
                    setScreenTitle(mToolbar, getString(R.string.app_name));
                } else {
                    setScreenTitle(mToolbar, mSelectedMenu.getName());
                }
            }
        } else {
            if (isCategoryMode()) {
                getSupportActionBar().setTitle(mParameters.title);
            } else if (isTopicMode()) {
                getSupportActionBar().setTitle(null);
            } else if (mSelectedMenu == null || mSelectedMenu.isMainItem()) {
                getSupportActionBar().setTitle(null);
                showScreenLogo();
            } else {
                getSupportActionBar().setTitle(mSelectedMenu.getName());
            }
        }
    }

    private void showScreenLogo() {
        mToolbarLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Start the service to get the latest data
     */
    private void loadItems() {
        // The full-screen error is hidden before each attempt; offline, the attempt ends at once
        // and shows the error again.
        hideFullscreenNetworkError();
        if (!NetworkingUtils.isConnected(this)) {
            showSwipeToRefreshLoading(false);
            showNetworkErrorView(null);
            return;
        }
        launchLoader(null);
    }

    private void loadNextPage() {
        // The request continues after the current last row, and onTimelineLoaded checks this id
        // before appending. An empty list requests nothing.
        if (mListAdapter.listData.size() > 0) {
            String lastItemId = mListAdapter.listData.get(mListAdapter.listData.size() - 1).itemId;
            launchLoader(lastItemId);
            mIsLoadingNextPage = true;
        }
    }

    private void launchLoader(String lastShownItemId) {
        // Important-only comes from the Intent, the selected menu or, on topic screens, the
        // all/important switch, which overrides the rest.
        boolean onlyImportant = mParameters != null && mParameters.isOnlyImportantMode();
        String selectedCategoryId = null;
        String excludedCategories = null;
        if (mSelectedMenu != null) {
            selectedCategoryId = mSelectedMenu.getCategoryId();
            // on main and important timelines exclude configured categories unless sport news are enabled
            if (!BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive() && (mSelectedMenu.isMainItem() || mSelectedMenu.isImportant())) {
                excludedCategories = TextUtils.join(",", BaseApplication.getInstance().getSharedPrefsData().getSetupData().getExcludablesCategories());
            }
            if (mSelectedMenu.isImportant()) {
                onlyImportant = true;
            }
        }
        if (isTopicMode()) {
            onlyImportant = !mTopicAllMessages;
        }
        // Any request made while the adapter is empty counts as a first load, so the answer
        // replaces rows instead of merging.
        boolean isFirstLoad = mListAdapter == null || mListAdapter.getCount() == 0;
        MpmTimelineService.startMpmTimelineService(this, mScreenId, isFirstLoad, lastShownItemId, getTopicId(), getTopicSlug(), selectedCategoryId, excludedCategories, onlyImportant);
    }

    private void showSwipeToRefreshLoading(boolean showSwipe) {
        // Empty list: the full-screen loading view shows and pull-to-refresh is disabled. Filled
        // list: the full-screen view hides and the swipe spinner is stopped, so only a user pull
        // shows it.
        if (showSwipe) {
            if (mListAdapter == null || mListAdapter.listData == null || mListAdapter.listData.isEmpty()) {
                mTimelineLoading.setVisibility(View.VISIBLE);
                setEnabledSwipeLayout(false);
            } else {
                mTimelineLoading.setVisibility(View.GONE);
                setEnabledSwipeLayout(true);
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        } else {
            mTimelineLoading.setVisibility(View.GONE);

            // The refreshing flag is changed in a posted task, after the layout has been measured.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void setEnabledSwipeLayout(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    private void addStickyHeader(MpmStickyItem item) {
        // The header is removed and added back at the end, so it stays the list's single header;
        // the view itself is reused while mHeaderView is set.
        removeHeader();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mHeaderView == null) {
            mHeaderView = inflater.inflate(R.layout.listitem_mpm_sticky_item, null);
        }
        final LinearLayout tagsHolder = (LinearLayout) mHeaderView.findViewById(R.id.tagsHolder);
        final LinearLayout stickyPaddingHolder = (LinearLayout) mHeaderView.findViewById(R.id.stickyPaddingHolder);
        LinearLayout topicHeader = (LinearLayout) mHeaderView.findViewById(R.id.topicHeaderHolder);
        LinearLayout liveHolder = (LinearLayout) mHeaderView.findViewById(R.id.livesHolder);
        TextView topicHeaderTitle = (TextView) mHeaderView.findViewById(R.id.topicHeaderTitle);
        LinearLayout switchLayout = (LinearLayout) mHeaderView.findViewById(R.id.topic_important_switch);
        final TextView textViewAll = (TextView) mHeaderView.findViewById(R.id.topic_important_switch_all);
        final TextView textViewImportant = (TextView) mHeaderView.findViewById(R.id.topic_important_switch_important);
        View featureSeparator = mHeaderView.findViewById(R.id.separator);
        final HorizontalScrollViewWithListener tagsHolderScroll = (HorizontalScrollViewWithListener) mHeaderView.findViewById(R.id.tagsHolderScrollView);
        // The feature view reference is renewed on every rebuild, so it always points into the
        // current header.
        mHeaderFeatureView = mHeaderView.findViewById(R.id.featureView);

        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        // The right padding is reduced by one chip margin, since each chip already ends with that
        // margin.
        tagsHolder.setPadding(padding, 0, padding - getResources().getDimensionPixelSize(R.dimen.topic_right_margin), 0);
        int reducedPadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        stickyPaddingHolder.setPadding(padding, 0, padding, 0);
        topicHeader.setPadding(reducedPadding, 0, reducedPadding, 0);

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(featureSeparator);

        tagsHolder.removeAllViews();
        boolean hasStickyTopics = item != null && !item.stickyTopics.isEmpty();
        boolean hasStickyText = false;
        TextView stickyText = (TextView) mHeaderView.findViewById(R.id.mpm_stickyText);
        stickyText.setVisibility(View.GONE);
        if (item != null) {
            final boolean highContrastEnabled = BaseApplication.isHighContrastTextEnabled(this);
            final View stickyHolder = mHeaderView.findViewById(R.id.stickyHolder);
            stickyHolder.setVisibility(View.VISIBLE);
            stickyText.setMovementMethod(new MpmTextMovementMethod(false));
            String stickyTextToShow = item.getMessageHtml();
            MpmItemMainItem.setTextViewHTML(stickyText, stickyTextToShow, null, this, highContrastEnabled, true);
            // Sticky HTML that renders to nothing hides the text view.
            if (stickyText.getText().length() > 0) {
                stickyText.setVisibility(View.VISIBLE);
                hasStickyText = true;
            } else {
                stickyText.setVisibility(View.GONE);
                hasStickyText = false;
            }

            // Topic chips come in order; a "more" chip opening trending topics is added on the
            // default screen when at least one topic is not highlighted.
            Realm realm = Realm.getDefaultInstance();
            // show topics
            boolean hasNonHighlighted = false;
            for (MpmStickyItem.StickyTopic topic : mStickyItem.stickyTopics) {
                if (!topic.isHighlighted) {
                    hasNonHighlighted = true;
                }
                inflateTopic(realm, topic, topic.isHighlighted, inflater, tagsHolder, tagsHolder.getChildCount());
            }
            // show "more"
            if (hasNonHighlighted && isDefaultMainMode()) {
                inflateTopic(realm, null, false, inflater, tagsHolder, tagsHolder.getChildCount());
            }
            TalkBackUtils.setHolderAsList(tagsHolder, tagsHolder.getChildCount(), false);

            // Lives appear only on the default screen showing the main or important timeline.
            // Sport lives need sport news enabled, and hidden lives are skipped.
            liveHolder.removeAllViews();
            if (isDefaultMainMode() && (isMainTimeline() || isImportantTimeline())) {
                List<AuthorTagCategory> lives = AuthorTagCategory.getLive(realm);
                for (int i = 0; i < lives.size(); i++) {
                    AuthorTagCategory live = lives.get(i);
                    if ((BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive() || !live.isLiveSport()) && !live.isLiveHidden()) {
                        inflateLive(inflater, liveHolder, live);
                    }
                    TalkBackUtils.setHolderAsList(liveHolder, liveHolder.getChildCount(), false);
                }
            }
            realm.close();
            setupFeatureWeb();
        }

        // With no sticky text the sticky area stays only if topics exist.
        if (!hasStickyText) {
            if (!hasStickyTopics) {
                // hide sticky header if no topics or sticky message
                View stickyHolder = mHeaderView.findViewById(R.id.stickyHolder);
                stickyHolder.setVisibility(View.GONE);
            } else {
                // some topics are present
                View stickyHolder = mHeaderView.findViewById(R.id.stickyHolder);
                stickyHolder.setVisibility(View.VISIBLE);
            }
        }
        mHeaderView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_sticky_dark : R.color.bckg_sticky);

        tagsHolder.setVisibility(tagsHolder.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // The saved chip scroll is applied now and again after layout, since the scroll view
        // cannot scroll before its content is measured. The swipe layout is then given the scroll
        // view so a horizontal drag does not trigger a refresh.
        if (tagsHolder.getChildCount() > 0) {
            tagsHolderScroll.setScrollX(mTopicsScroll);
            tagsHolderScroll.post(new Runnable() {
                @Override
                public void run() {
                    tagsHolderScroll.setScrollX(mTopicsScroll);
                    tagsHolderScroll.setScrollListener(new HorizontalScrollViewWithListener.OnScrollListener() {
                        @Override
                        public void onXScroll(int x) {
                            mTopicsScroll = x;
                        }
                    });
                    tagsHolderScroll.setSwipeRefreshToDisableTouchWhenScrolling(mSwipeRefreshLayout);
                }
            });
        }

        updateStickyHeaderFontAndColors();

        // Topic screens show the all/important switch: the selected segment gets dark text on the
        // pill background, and only the other segment is clickable. A click flips
        // mTopicAllMessages, drops the cached timeline and reloads; because reloadWholeScreen
        // clears mHeaderView, a fresh header is inflated.
        if (isTopicMode()) {
            topicHeader.setVisibility(View.VISIBLE);
            if (mTopicAllMessages) {
                textViewAll.setTextColor(getResources().getColor(R.color.black));
                textViewImportant.setTextColor(getResources().getColor(R.color.white));
                textViewAll.setBackgroundResource(R.drawable.important_switch_item_bckg);
                textViewAll.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                textViewImportant.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                textViewImportant.setBackgroundResource(android.R.color.transparent);
                textViewAll.setOnClickListener(null);
                textViewImportant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTopicAllMessages = false;
                        clearOpenedTimelineObject();
                        reloadWholeScreen();
                        addStickyHeader(mStickyItem);
                        hideNotificationsBarWithAnim();
                    }
                });
            } else {
                textViewAll.setTextColor(getResources().getColor(R.color.white));
                textViewImportant.setTextColor(getResources().getColor(R.color.black));
                textViewAll.setBackgroundResource(android.R.color.transparent);
                textViewImportant.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                textViewAll.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                textViewImportant.setBackgroundResource(R.drawable.important_switch_item_bckg);
                textViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTopicAllMessages = true;
                        clearOpenedTimelineObject();
                        reloadWholeScreen();
                        addStickyHeader(mStickyItem);
                        hideNotificationsBarWithAnim();
                    }
                });
                textViewImportant.setOnClickListener(null);
            }
            // The switch is announced as a tab host with two tabs, each reporting whether it is
            // selected.
            ViewCompat.setAccessibilityDelegate(switchLayout, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName("android.widget.TabHost");
                }
            });
            ViewCompat.setAccessibilityDelegate(textViewAll, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName("android.widget.TabWidget");
                    info.setContentDescription(textViewAll.getText());
                    info.setSelected(mTopicAllMessages);
                }
            });
            ViewCompat.setAccessibilityDelegate(textViewImportant, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName("android.widget.TabWidget");
                    info.setContentDescription(textViewImportant.getText());
                    info.setSelected(!mTopicAllMessages);
                }
            });
            // With TalkBack on, the topic title is read from the toolbar instead, so the header
            // title is hidden.
            if (TalkBackUtils.isAccessibilityEnabled(this)) {
                topicHeaderTitle.setVisibility(View.GONE);
            } else {
                topicHeaderTitle.setVisibility(View.VISIBLE);
                if (mParameters != null && mParameters.title != null) {
                    topicHeaderTitle.setText(mParameters.title);
                } else {
                    topicHeaderTitle.setText(null);
                }
            }
            // After layout the full-screen loading view is moved below the topic header by its
            // measured height; a zero height is skipped.
            topicHeader.post(new Runnable() {
                @Override
                public void run() {
                    if (topicHeader.getHeight() > 0) {
                        setupTopMarginForLoading(topicHeader.getHeight());
                    }
                }
            });

        } else {
            topicHeader.setVisibility(View.GONE);
        }

        if (mListView != null) {
            mListView.addHeaderView(mHeaderView);
        }
    }

    private void inflateLive(LayoutInflater inflater, LinearLayout parent, AuthorTagCategory live) {
        LinearLayout liveHolder = (LinearLayout) inflater.inflate(R.layout.live, parent, false);
        LinearLayout holder = liveHolder.findViewById(R.id.holder);
        LinearLayout marginHolder = liveHolder.findViewById(R.id.margin_holder);
        TextView liveText = liveHolder.findViewById(R.id.live_text);
        View separator = liveHolder.findViewById(R.id.live_separator);
        ImageView liveImage = liveHolder.findViewById(R.id.live_image);
        TextView badgeText = liveHolder.findViewById(R.id.live_badge_text);
        View dot = liveHolder.findViewById(R.id.live_badge_dot);

        // The text gets a first-line indent of the small live badge width plus 4 dp padding, so
        // the badge fits in front of the name; later lines start at the left edge. A null name
        // becomes an empty string.
        FontLineHeightFixSpan.setText(liveText, live.getName());
        String liveName = live.getName();
        if (liveName == null) {
            liveName = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(liveName);
        FontLineHeightFixSpan.setLineSizeSpan(null, builder, liveName.length());

        int textLeftMargin = getResources().getDimensionPixelSize(R.dimen.live_small_width) + getResources().getDimensionPixelSize(R.dimen.padding_4);
        builder.setSpan(new LeadingMarginSpan.Standard(textLeftMargin, 0), 0, liveName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        liveText.setText(builder);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);
        BaseApplication.getInstance().getColoringUtils().ripple(holder);
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(badgeText);
        liveText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.live_text_dark : R.color.live_text));

        final String liveUrl = live.getAppUrl();
        final String liveShareUrl = live.getUrl();
        final String finalLiveName = liveName;
        // The image is shown only when a URL exists for the full-width size, center-cropped with
        // rounded corners and cached on disk.
        if (live.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize()) != null) {
            liveImage.setVisibility(View.VISIBLE);
            RoundedCornersTransformation rounded = new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.live_image_corner_radius), 0);

            Glide.with(this).load(live.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize()))
                    .placeholder(BaseApplication.getInstance().isDarkModeActive() ? R.color.image_placeholder_dark : R.color.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MultiTransformation(new CenterCrop(), rounded))
                    .into(liveImage);
        } else {
            liveImage.setVisibility(View.GONE);
        }
        holder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View clickedView) {
                LiveActivity.start(MainActivity.this, liveUrl, liveShareUrl, finalLiveName);
            }
        });
        int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        marginHolder.setPadding(mainPadding, 0, mainPadding, 0);

        AnimUtils.launchLiveDotAnimation(dot);

        // The child count before adding is the item's position, used for the spoken list position.
        TalkBackUtils.setViewAsButton(liveHolder, getString(R.string.accessibility_live, liveName), parent.getChildCount());
        parent.addView(liveHolder);
    }

    private void inflateTopic(Realm realm, MpmStickyItem.StickyTopic topic, boolean isHighlighted, LayoutInflater inflater, final LinearLayout parent, int childCount) {
        // The chip is added to the parent before its content is set; highlighted topics use the
        // accent color.
        final LinearLayout topicHolder = (LinearLayout) inflater.inflate(R.layout.mpm_topic, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.topic_height));
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.topic_right_margin), 0);
        topicHolder.setLayoutParams(params);
        TextView topicTitle = (TextView) topicHolder.findViewById(R.id.topicTitle);
        if (isHighlighted) {
            topicTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_color_dark : R.color.red));
        } else {
            topicTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.topic_text_dark : R.color.topic_text));
        }
        parent.addView(topicHolder);
        topicHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.topic_border_dark_selector : R.drawable.topic_border_selector);
        String accessibilityText;
        // A null topic builds the "more" chip. A real topic is copied out of Realm, so the click
        // listener can still read its id and name after the Realm instance is closed.
        if (topic != null) {
            AuthorTagCategory topicCategory = realm.copyFromRealm(AuthorTagCategory.find(realm, topic.id, AuthorTagCategory.TYPE_TAG));
            topicTitle.setText(topicCategory.getName());

            accessibilityText = parent.getContext().getString(R.string.accessibility_topic, topicCategory.getName());
            topicHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View clickedView) {
                    startForTopic(MainActivity.this, topicCategory.getObjectId(), null, topicCategory.getName());
                }
            });
        } else {
            accessibilityText = topicHolder.getContext().getString(R.string.accessibility_show_more_topics);
            topicTitle.setText(getString(R.string._more));
            topicHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View clickedView) {
                    TrendingTopicsActivity.start(MainActivity.this, false);
                }
            });
        }
        topicHolder.setContentDescription(accessibilityText);
        TalkBackUtils.setViewAsButton(topicHolder, accessibilityText, childCount);
    }

    private void updateStickyHeaderFontAndColors() {
        // Nothing to do until the header exists; otherwise the sticky text follows the font size
        // setting and theme.
        if (mHeaderView == null) {
            return;
        }
        TextView stickyText = (TextView) mHeaderView.findViewById(R.id.mpm_stickyText);
        MpmItemMainItem.setFontSizeForMpmTextView(stickyText);
        stickyText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.mpm_text_color_highlighted_dark : R.color.mpm_text_color_highlighted));
    }

    private void setupFeatureWeb() {
        // The feature shows only on the default screen showing the main or important timeline, and
        // only if the feature allows the home screen. The swipe layout is told whether the feature
        // is on this screen.
        Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
        boolean canShowOnModifiedHomeScreen = isDefaultMainMode() && (isMainTimeline() || isImportantTimeline());
        boolean canShowFeature = feature.canShowOnHomeScreen() && canShowOnModifiedHomeScreen;
        mSwipeRefreshLayout.setFeatureIsUsedOnScreen(canShowFeature);
        FeatureUrlParameters urlParameters = FeatureUrlParameters.createForHome(isImportantTimeline());
        mHeaderFeatureView.setupFeatureWebIfNeeded(this, canShowFeature, urlParameters);
    }

    private void addLoadingFooter() {
        // Any previous footer is removed first, since both footer kinds share mFooterView.
        removeLoadingFooter();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflater.inflate(R.layout.listitem_loading, null);
        updateShimmerLoadingColors(mFooterView);
        updateLoadingPadding();

        if (mListView != null) {
            mListView.addFooterView(mFooterView);
        }
    }

    /**
     * With emptyScreen true the old footer is removed and none is added, leaving room for the
     * full-screen views.
     */
    private void addNoMoreDataFooter(boolean emptyScreen) {
        removeLoadingFooter();
        if (!emptyScreen) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooterView = inflater.inflate(R.layout.listitem_no_more_data, null);
            updateFooterNoMoreDataColors();
            if (mListView != null) {
                mListView.addFooterView(mFooterView);
            }
        }
    }

    private void updateFooterNoMoreDataColors() {
        if (mFooterView != null) {
            BaseApplication.getInstance().getColoringUtils().tintNoDataView(mFooterView);
        }
    }

    /**
     * Removes whatever footer is current, loading or "no more data".
     */
    public void removeLoadingFooter() {
        if (mFooterView != null && mListView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    private void removeHeader() {
        if (mHeaderView != null && mListView != null) {
            mListView.removeHeaderView(mHeaderView);
        }
    }

    public void stopRemovingUnreadItemsWhileModifyingList() {
        // Each call posts its own reset 700 ms later; with overlapping calls the earliest reset
        // wins.
        mDoNotRemoveUnreadItemsFromList = true;
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoNotRemoveUnreadItemsFromList = false;
            }
        }, 700);
    }

    public void refreshList() {
        // Redrawing rebinds and recycles rows, which must not mark posts as read.
        if (mListAdapter != null) {
            stopRemovingUnreadItemsWhileModifyingList();
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void smoothScrollToTop() {
        // Unread removal is paused until the list reaches row 0.
        setSmoothScrollingListener(0);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    // jump close to the top first so the smooth scroll stays short
                    if (mListView.getFirstVisiblePosition() > SMOOTH_SCROLL_OFFSET) {
                        mListView.setSelection(SMOOTH_SCROLL_OFFSET);
                    }
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView != null) {
                                mListView.smoothScrollToPositionFromTop(0, 0, SMOOTH_SCROLL_DURATION);
                            }
                        }
                    });
                }
            }
        });
    }

    private void smoothScrollToPlayingAudioIfPossible() {
        if (BaseApplication.getInstance().getSharedPrefsData().isAudioScrollEnabled() && !mIsScrolling && !mShareView.isOpened()) {
            // A post that is not in the list stops here. The position is shifted by one and
            // clamped to the last index. Example: post at 9 becomes 10; with 10 items it is
            // clamped to 9.
            int position = mListAdapter.getPositionForMpmId(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
            if (position < 0) {
                return;
            }
            position++;
            if (mListAdapter.getCount() <= position) {
                position = mListAdapter.getCount() - 1;
            }
            setSmoothScrollingListener(position);
            final int wantedPosition = position;
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mListView == null) {
                        return;
                    }
                    // jump close to the wanted position first so the smooth scroll stays short
                    if (wantedPosition < mListView.getFirstVisiblePosition()) {
                        if (mListView.getFirstVisiblePosition() - wantedPosition > SMOOTH_SCROLL_OFFSET) {
                            mListView.setSelection(wantedPosition + SMOOTH_SCROLL_OFFSET);
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListView != null) {
                                        mListView.smoothScrollToPositionFromTop(wantedPosition, 0, SMOOTH_SCROLL_DURATION);
                                    }
                                }
                            });
                        } else {
                            mListView.smoothScrollToPositionFromTop(wantedPosition, 0, SMOOTH_SCROLL_DURATION);
                        }
                    } else if (wantedPosition - mListView.getFirstVisiblePosition() > SMOOTH_SCROLL_OFFSET) {
                        mListView.setSelection(wantedPosition - SMOOTH_SCROLL_OFFSET);
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListView != null) {
                                    mListView.smoothScrollToPositionFromTop(wantedPosition, 0, SMOOTH_SCROLL_DURATION);
                                }
                            }
                        });
                    } else {
                        mListView.smoothScrollToPositionFromTop(wantedPosition, 0, SMOOTH_SCROLL_DURATION);
                    }
                }
            });
        }
    }

    private void handleNotificationsHolderClick() {
        // A follow hides the bar at once. With no request pending the success toast appears now;
        // otherwise mFollowingInProgress keeps the bar hidden until onOnTopicFollowUnfollow. The
        // hide threshold is recomputed on the next scroll.
        mNotificationTypesDialog.show(null, mParameters.title, getTopicId(), new NotificationTypePickerDialog.NotificationTypePickerListener() {
            @Override
            public void onNotificationTypePicked(NotificationTypePickerDialog.Action action, boolean isRequestInProgress) {
                if (action == NotificationTypePickerDialog.Action.FOLLOW) {
                    hideNotificationsBarWithAnim();
                }
                if (!isRequestInProgress) {
                    if (action == NotificationTypePickerDialog.Action.FOLLOW) {
                        showNotificationSuccessView();
                    }
                } else {
                    mFollowingInProgress = true;
                }
            }

            @Override
            public void onDialogClose() {

            }
        }, false, false);
        numberOfItemsToScrollToHideNotifications = null;
    }

    private void refreshUnreadViewIfNeededFromScroll(int firstVisibleItem) {
        // Reaching the top row means all newer posts were seen, so the counter empties.
        if (firstVisibleItem <= 0) {
            mUnreadItemsForCounter = new ArrayList<>();
        }
        showHideUnreadView();
    }

    private void showUnreadViewValue() {
        if (mUnreadItemsForCounter.size() > 0) {
            int count = mUnreadItemsForCounter.size();
            // Plural form by count: 1 uses the "one" string, 2 to 4 the "two" string, 5 and more
            // the "many" string. Example: 3 unread uses the "two" form.
            if (count == 1) {
                mUnreadLabel.setText(getResources().getString(R.string.unread_messages_count_one, count));
            } else if (count <= 4) {
                mUnreadLabel.setText(getResources().getString(R.string.unread_messages_count_two, count));
            } else {
                mUnreadLabel.setText(getResources().getString(R.string.unread_messages_count_many, count));
            }
        }
    }

    private void showHideUnreadView() {
        if (mUnreadItemsForCounter.size() > 0) {
            showUnreadView();
        } else {
            hideUnreadView();
        }
    }

    private void showUnreadView() {
        showUnreadViewValue();
        // The badge appears only after the first row has scrolled away; at the top it is
        // redundant.
        if (mListView.getFirstVisiblePosition() > 0 && mUnreadItemsForCounter.size() > 0 && mUnreadHolder.getVisibility() != View.VISIBLE) {
            Animation inAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            inAnim.setDuration(200);
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mUnreadHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mUnreadHolder.startAnimation(inAnim);
        }
    }

    private void hideUnreadView() {
        if (mUnreadHolder.getVisibility() == View.VISIBLE) {
            // The badge is not hidden again while an animation is in progress; it becomes GONE
            // when the shrink ends.
            if (mUnreadHolder.getAnimation() == null || !mUnreadHolder.getAnimation().isInitialized()) {
                Animation outAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                outAnim.setDuration(200);
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mUnreadHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mUnreadHolder.startAnimation(outAnim);
            }
        }
    }

    private void showNotificationSuccessView() {
        showToast(mToastView, R.drawable.ic_notif_full_black, R.string.toast_notifications_turned_on);
        updateToastOffsetView();
    }

    private boolean shouldBeNotificationStickyBarVisible() {
        // The bar needs a topic screen with rows, no follow request running and notifications
        // still off for this topic.
        return isTopicMode() && mListAdapter != null && mListAdapter.getCount() > 0 && !mFollowingInProgress
                && !BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(getTopicId());
    }

    public boolean isLoadingNextPage() {
        return mIsLoadingNextPage;
    }

    private boolean hasMoreResults() {
        return !mAllDataLoaded;
    }

    public void showTurnOnNotificationsDialog() {
        getChoiceDialog().showDialog(DIALOG_IMPORTANT_NOTIFICATIONS_REMINDER, getString(R.string.intro_notif_second_popup_title), getString(R.string.intro_notif_first_popup_title_message), getString(R.string._yes), getString(R.string._no), true);
        // The reminder is marked shown as soon as it opens, not only when answered.
        BaseApplication.getInstance().getSharedPrefsData().doNotShowTurnOnNotificationsReminderPopupShown();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mNavigationDrawerFragment.getView());
    }

    public void closeDrawer() {
        // Closing is posted so it runs after the current click or layout pass finishes.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawers();
            }
        });
    }

    private void updateNoDataPositionIfNeeded() {
        // While the offline bar is visible, an offset view lifts it above the notification bar
        // when that bar shows.
        if (mBottomNoConnectionHolder.getVisibility() == View.VISIBLE) {
            // offset the offline bar while a bottom bar is visible
            if (isSomeBottomBarVisible()) {
                mBottomNoConnectionOffsetView.setVisibility(View.VISIBLE);
            } else {
                mBottomNoConnectionOffsetView.setVisibility(View.GONE);
            }
        }
    }

    private void updateToastOffsetView() {
        if (isSomeBottomBarVisible()) {
            mToastOffsetView.setVisibility(View.VISIBLE);
        } else {
            mToastOffsetView.setVisibility(View.GONE);
        }
    }

    private boolean isSomeBottomBarVisible() {
        // The notification bar is the only bottom bar checked.
        return mNotificationsHolder.getVisibility() == View.VISIBLE;
    }

    private void setupTopMarginForLoading(int height) {
        FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) mTimelineLoading.getLayoutParams();
        loadingParams.topMargin = height;
        loadingParams.bottomMargin = 0;
        mTimelineLoading.setLayoutParams(loadingParams);
    }

    private void showIntroDialogIfNeeded() {
        // The notification intro shows once, only on the default screen with rows, setup
        // categories and no choice dialog open. It appears 200 ms later and only if the activity
        // is still alive.
        if (!BaseApplication.getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown()) {
            // dialog was not yet shown
            boolean hasCategoriesForNotifications = !BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories().isEmpty();
            if (isDefaultMainMode() && !getChoiceDialog().isShown() && (mListAdapter != null && !mListAdapter.listData.isEmpty()) && hasCategoriesForNotifications) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        try {
                            String title = getString(R.string.notif_intro_dialog_title);
                            String content = getString(R.string.notif_intro_dialog_message);
                            String positiveText = getString(R.string.notif_intro_dialog_button_positive);
                            String newsFlashText = getString(R.string.notif_intro_dialog_button_negative);
                            getChoiceDialog().showDialog(DIALOG_IMPORTANT_NOTIFICATIONS, title, content, positiveText, newsFlashText, false);

                            getChoiceDialog().setLabelsCentered(true);
                            getChoiceDialog().showTopLogo(true);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, 200);
            }
        }
    }

    private void showInitialLaunchIntroDialogs() {
        // Runs only after the intro popup was shown once. At most one delayed prompt is scheduled,
        // by priority: the reminder after 7 or more starts with notifications off, the audio
        // intro, the missing permission dialog, then the notification limit dialog.
        if (BaseApplication.getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown()) {
            // first popup was shown
            boolean hasAtLeastOneNotificationSetup = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().hasCategories();
            boolean showedDialog = false;
            if (!hasAtLeastOneNotificationSetup && BaseApplication.getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown() && !BaseApplication.getInstance().getSharedPrefsData().wasTurnOnNotificationsReminderPopupShown()) {
                if (BaseApplication.getInstance().getSharedPrefsData().getAppStartCountWithDisabledNotifications() >= 7) {
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityResumed()) {
                                try {
                                    showTurnOnNotificationsDialog();
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }
                    }, 1500);
                    showedDialog = true;
                }
            }
            // Each delayed prompt checks again that the screen is still active, since 1500 ms is
            // long enough to leave it.
            if (!showedDialog && BaseApplication.getInstance().getSharedPrefsData().shouldShowAudioIntro()) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (!isActivityResumed()) {
                            return;
                        }
                        try {
                            AudioIntroActivity.startActivity(MainActivity.this);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, 1500);
                showedDialog = true;
            }

            if (!showedDialog) {
                showedDialog |= openNotificationPermissionMissingIfNeeded();
            }

            if (!showedDialog && BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isLimitReached()) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (!isActivityResumed()) {
                            return;
                        }
                        try {
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title(R.string.notif_limit_dialog_title)
                                    .content(R.string.notif_limit_dialog_message)
                                    .positiveText(R.string.notif_limit_dialog_button)
                                    .negativeText(R.string._cancel)
                                    .autoDismiss(true)
                                    .cancelable(true)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            NotificationTopicsActivity.start(MainActivity.this);
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, 1500);
            }
        }
    }

    private void showAddConsentIfNeeded() {
        // Consent is requested from the third app open on, while the app flag asks for it. Once
        // the form is dismissed the flag clears and rows are redrawn.
        if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() >= 3) {
            if (BaseApplication.getInstance().getAppData().mRequestAddConsent) {
                ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                        .build();

                ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
                consentInformation.requestConsentInfoUpdate(
                        this,
                        params,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                            @Override
                            public void onConsentInfoUpdateSuccess() {
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        MainActivity.this,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(@Nullable FormError formError) {
                                                if (formError != null) {
                                                    Log.e("addConsent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                                }
                                                BaseApplication.getInstance().getAppData().mRequestAddConsent = false;
                                                refreshList();
                                            }
                                        }
                                );
                            }
                        },
                        new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(@Nullable FormError formError) {
                            }
                        });
            }
        }
    }

    private void handleToolbarElevation(AbsListView view, int firstVisibleItem) {
    }

    /**
     * Shows one of the toolbar's audio actions: none while the list is empty and no audio runs,
     * pause (with a spinner while loading) while audio plays, continue while a paused post is
     * loaded, and play otherwise.
     */
    private void showAudioView(boolean animate) {
        if (mAudioActionView == null) {
            return;
        }
        // Previous visibility decides whether to animate. Example: play visible, then audio
        // starts, so the pause action fades in; a change from continue to pause does not animate.
        boolean wasPlayVisible = mAudioPlayHolderClick.getVisibility() == View.VISIBLE;
        boolean wasPauseVisible = mAudioPauseHolderClick.getVisibility() == View.VISIBLE;
        boolean wereAllHidden = mAudioPlayHolderClick.getVisibility() == View.GONE &&
                mAudioPauseHolderClick.getVisibility() == View.GONE &&
                mAudioContinueHolderClick.getVisibility() == View.GONE;
        // Audio actions hide only when the list is empty and no audio is active for this or any
        // screen.
        boolean listEmpty = mListAdapter == null || mListAdapter.listData == null || mListAdapter.listData.isEmpty();
        boolean showAudioActions = isPlayingInCurrentScreen() || BaseApplication.getInstance().getAudioManager().isPlayingAudio() || BaseApplication.getInstance().getAudioManager().isLoadingOrBuffering();

        if (listEmpty && !showAudioActions) {
            mAudioPlayHolderClick.setVisibility(View.GONE);
            mAudioContinueHolderClick.setVisibility(View.GONE);
            mAudioPauseHolderClick.setVisibility(View.GONE);
        } else if (BaseApplication.getInstance().getAudioManager().isLoadingOrBuffering()) {
            mAudioPlayHolderClick.setVisibility(View.GONE);
            mAudioContinueHolderClick.setVisibility(View.GONE);
            mAudioPauseHolderClick.setVisibility(View.VISIBLE);
            mAudioPauseIcon.setVisibility(View.GONE);
            mAudioProgress.setVisibility(View.VISIBLE);

            if (animate) {
                if (wasPlayVisible) {
                    showAlphaAnim(mAudioPauseHolderClick);
                }
            }
        } else if (BaseApplication.getInstance().getAudioManager().isPlayingAudio()) {
            mAudioPlayHolderClick.setVisibility(View.GONE);
            mAudioContinueHolderClick.setVisibility(View.GONE);
            mAudioPauseHolderClick.setVisibility(View.VISIBLE);
            mAudioPauseIcon.setVisibility(View.VISIBLE);
            mAudioProgress.setVisibility(View.GONE);

            if (animate) {
                if (wasPlayVisible) {
                    showAlphaAnim(mAudioPauseHolderClick);
                }
            }
        } else if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null) {
            mAudioPlayHolderClick.setVisibility(View.GONE);
            mAudioContinueHolderClick.setVisibility(View.VISIBLE);
            mAudioPauseHolderClick.setVisibility(View.GONE);

            if (animate) {
                if (wasPlayVisible) {
                    showAlphaAnim(mAudioContinueHolderClick);
                }
            }
        } else {
            mAudioPlayHolderClick.setVisibility(View.VISIBLE);
            mAudioContinueHolderClick.setVisibility(View.GONE);
            mAudioPauseHolderClick.setVisibility(View.GONE);

            if (animate) {
                if (wasPauseVisible || wereAllHidden) {
                    showAlphaAnim(mAudioPlayHolderClick);
                }
            }
        }
    }

    private void startPlayingAudio(boolean restart, @Nullable List<String> newItemsList, AudioManager.PlayingTimeline timeline) {
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            return;
        }

        // A restart or an empty player builds a new queue; otherwise the current post resumes.
        String playingPostId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
        if ((restart || playingPostId == null)) {
            // start the queue
            boolean isAddedListFromTop = newItemsList != null;
            if (newItemsList == null) {
                newItemsList = new ArrayList<>();
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    newItemsList.add(mListAdapter.getItem(i).itemId);
                }
            }

            // Both the extend flag and the filter below use the queue limit. Example: limit 10, 25
            // ids, audio at indexes 1, 4 and 12: the queue is [1, 4] and playback starts with
            // index 1; index 12 is past the limit even though only two posts qualify.
            boolean isAddingMoreItems = newItemsList.size() >= BaseApplication.getInstance().getSharedPrefsData().getAudioQueCount();

            // keep only items with audio within the queue limit
            Realm realm = Realm.getDefaultInstance();
            ArrayList<String> availableItemsToPlay = new ArrayList<>();
            String firstPostId = null;
            String firstAudioId = null;
            for (int i = 0; i < newItemsList.size(); i++) {
                String newItemId = newItemsList.get(i);
                Post post = Post.find(realm, newItemId);
                if (post.getAudio() != null) {
                    if (i < BaseApplication.getInstance().getSharedPrefsData().getAudioQueCount()) {
                        availableItemsToPlay.add(newItemId);
                        if (TextUtils.isEmpty(firstPostId)) {
                            firstPostId = post.getId();
                            firstAudioId = post.getAudio().getId();
                        }
                    }
                }
            }
            realm.close();

            if (!availableItemsToPlay.isEmpty()) {
                // A supplied list (next page) is appended to the existing queue. Otherwise a new
                // player needs a connection and takes the current Beam session id when one exists.
                if (isAddedListFromTop) {
                    BaseApplication.getInstance().getAudioManager().addToQue(availableItemsToPlay, isAddingMoreItems);
                } else {
                    if (!NetworkingUtils.isConnected(this)) {
                        showNetworkErrorView(null);
                        return;
                    }
                    String beamSessionId = null;
                    Realm sessionRealm = Realm.getDefaultInstance();
                    BeamListingSession beamListingSession = getBeamListingSession(sessionRealm);
                    if (beamListingSession != null) {
                        beamSessionId = beamListingSession.getLastSessionId();
                    }
                    sessionRealm.close();
                    BaseApplication.getInstance().getAudioManager().createNewPlayer(timeline, availableItemsToPlay, isAddingMoreItems, beamSessionId);
                }
                // The player service starts on the first queued post and the toolbar refresh timer
                // begins.
                AudioPlayerService.start(this, firstPostId, firstAudioId, true);
                startAudioTimerIfNeeded();
            } else {
                // do not create player for this timeline and stop current player
                BaseApplication.getInstance().getAudioManager().stopPlayer(false);
                new MaterialDialog.Builder(this)
                        .title(R.string.audio_no_neural_title)
                        .positiveText(R.string._ok)
                        .autoDismiss(true)
                        .cancelable(true)
                        .show();
            }
        } else {
            // resume playback of the current post
            BaseApplication.getInstance().getAudioManager().onPlayClick(BaseApplication.getInstance().getAudioManager().getLockTime(BaseApplication.getInstance().getAudioManager().getPlayingPostId(), BaseApplication.getInstance().getAudioManager().getPlayingAudioId()), false);
            AudioSessionManager.updatePlaybackState();
            BaseApplication.postOnMain(new AudioPlayerService.PlaybackChange());
        }
    }

    private boolean isPlayingInCurrentScreen() {
        // Two null timelines count as equal, so a screen without a timeline also matches while no
        // timeline plays.
        return Objects.equals(getOpenedTimeline(), BaseApplication.getInstance().getAudioManager().getPlayingTimeline());
    }

    private void startAudioTimerIfNeeded() {
        // Runs every 150 ms after a 50 ms delay on the timer thread; each tick redraws the audio
        // actions on the main thread.
        stopAudioTimer();
        mAudioTimer = new Timer();
        mAudioTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAudioView(true);
                    }
                });
            }
        }, 50, 150);
    }

    private void stopAudioTimer() {
        if (mAudioTimer != null) {
            mAudioTimer.cancel();
        }
    }

    private void clearOpenedTimelineObject() {
        mCurrentTimeline = null;
    }

    private AudioManager.PlayingTimeline getOpenedTimeline() {
        // Built once and cached until clearOpenedTimelineObject. If a lookup fails the cache stays
        // null and the next call tries again. Categories and topics must exist in Realm; topics
        // are found by id first, then by slug.
        if (mCurrentTimeline == null) {
            if (mSelectedMenu != null) {
                // category
                if (mSelectedMenu.isCategory()) {
                    String categoryId = mSelectedMenu.getCategoryId();
                    Realm realm = Realm.getDefaultInstance();
                    AuthorTagCategory category = AuthorTagCategory.find(realm, categoryId, AuthorTagCategory.TYPE_CATEGORY);
                    if (category != null) {
                        mCurrentTimeline = AudioManager.PlayingTimeline.createForCategory(category.getObjectId(), mSelectedMenu.getName());
                    }
                    realm.close();
                } else if (mSelectedMenu.isImportant()) {
                    mCurrentTimeline = AudioManager.PlayingTimeline.createForImportant(mSelectedMenu.getName());
                } else if (mSelectedMenu.isMainItem()) {
                    mCurrentTimeline = AudioManager.PlayingTimeline.createForTitulka(mSelectedMenu.getName());
                }
            } else if (isTopicMode()) {
                // topic
                Realm realm = Realm.getDefaultInstance();
                if (!TextUtils.isEmpty(getTopicId())) {
                    AuthorTagCategory topic = AuthorTagCategory.find(realm, getTopicId(), AuthorTagCategory.TYPE_TAG);
                    if (topic != null) {
                        mCurrentTimeline = AudioManager.PlayingTimeline.createForTopic(topic.getObjectId(), !mTopicAllMessages);
                    }
                } else if (!TextUtils.isEmpty(getTopicSlug())) {
                    AuthorTagCategory topic = AuthorTagCategory.findForSlug(realm, getTopicSlug(), AuthorTagCategory.TYPE_TAG);
                    if (topic != null) {
                        mCurrentTimeline = AudioManager.PlayingTimeline.createForTopic(topic.getObjectId(), !mTopicAllMessages);
                    }
                }
                realm.close();
            } else {
                // default main timeline
                if (mSelectedMenu == null) {
                    mCurrentTimeline = AudioManager.PlayingTimeline.createForTitulka(null);
                }
            }
        }
        return mCurrentTimeline;
    }

    @Nullable
    private String getBeamListingUrl() {
        String url = null;
        if (mSelectedMenu != null) {
            // category
            if (mSelectedMenu.isCategory()) {
                String categoryId = mSelectedMenu.getCategoryId();
                Realm realm = Realm.getDefaultInstance();
                AuthorTagCategory category = AuthorTagCategory.find(realm, categoryId, AuthorTagCategory.TYPE_CATEGORY);
                if (category != null) {
                    url = category.getUrl();
                }
                realm.close();
            } else if (mSelectedMenu.isImportant()) {
                url = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineImportantListingUrl();
            } else if (mSelectedMenu.isMainItem()) {
                url = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineListingUrl();
            }
        } else if (isTopicMode()) {
            // topic
            Realm realm = Realm.getDefaultInstance();
            if (!TextUtils.isEmpty(getTopicId())) {
                AuthorTagCategory topic = AuthorTagCategory.find(realm, getTopicId(), AuthorTagCategory.TYPE_TAG);
                if (topic != null) {
                    url = topic.getUrl();
                }
            } else if (!TextUtils.isEmpty(getTopicSlug())) {
                AuthorTagCategory topic = AuthorTagCategory.findForSlug(realm, getTopicSlug(), AuthorTagCategory.TYPE_TAG);
                if (topic != null) {
                    url = topic.getUrl();
                }
            }
            realm.close();
        } else {
            // default main timeline
            if (mSelectedMenu == null) {
                url = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineListingUrl();
            }
        }
        return url;
    }

    public void createBeamEvent() {
        // Each call creates a new session and replaces the stored id.
        Realm realm = Realm.getDefaultInstance();
        mBeamListingSessionId = BeamListingSession.createSession(realm, getBeamListingUrl(), getBeamReferer());
        realm.close();
    }

    public BeamListingSession getBeamListingSession(Realm realm) {
        // Returns null before any session was created or when the stored id is not found.
        if (mBeamListingSessionId != null) {
            return BeamListingSession.find(realm, mBeamListingSessionId);
        }
        return null;
    }

    private void showAlphaAnim(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(400);
        view.startAnimation(animation);
    }

    private void showAudioPlayPopup(final View audioContinueHolderClick) {
        // Builds a two-choice popup: restart this screen's timeline or continue the current post.
        // Both dismiss it and move TalkBack focus to the pause button a second later, once the
        // toolbar has switched.
        final PopupWindow popup = new PopupWindow(MainActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_player_overlay, null);

        View holder = view.findViewById(R.id.color_holder);
        LinearLayout audioOverlayPlayFromBeginning = view.findViewById(R.id.audio_overlay_play);
        TextView audioOverlayPlayFromBeginningLabel = view.findViewById(R.id.audio_overlay_play_label);
        LinearLayout audioOverlayContinue = view.findViewById(R.id.audio_overlay_continue);
        LinearLayout audioOverlayContinuePlayIcon = view.findViewById(R.id.audio_overlay_continue_icon);
        TextView audioOverlayContinueLabel = view.findViewById(R.id.audio_overlay_continue_label);
        TextView audioOverlayMpmDate = view.findViewById(R.id.audio_overlay_playing_mpm_label);
        TextView audioOverlayTitle = view.findViewById(R.id.audio_overlay_playing_mpm_title);
        LinearLayout timelineHolder = view.findViewById(R.id.audio_overlay_timeline_holder);
        TextView audioOverlayTimelineLabel = view.findViewById(R.id.audio_overlay_timeline_label);
        View audioOverlaySeparator1 = view.findViewById(R.id.audio_overlay_separator_1);
        View audioOverlaySeparator2 = view.findViewById(R.id.audio_overlay_separator_2);
        View audioOverlaySeparatorPlayingTimeline = view.findViewById(R.id.audio_overlay_separator_timeline);

        holder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_audio_popup_dark : R.drawable.bckg_audio_popup);
        BaseApplication.getInstance().getColoringUtils().tintCircleIconOnWhiteBg(audioOverlayContinuePlayIcon, false);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(audioOverlayPlayFromBeginningLabel);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(audioOverlayContinueLabel);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(audioOverlayMpmDate);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(audioOverlayTitle);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(audioOverlayTimelineLabel);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(audioOverlaySeparator1);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(audioOverlaySeparator2);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(audioOverlaySeparatorPlayingTimeline);
        BaseApplication.getInstance().getColoringUtils().ripple(audioOverlayPlayFromBeginning);
        audioOverlayContinue.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_audio_popup_ripple_bot_dark : R.drawable.bckg_audio_popup_ripple_bot);

        audioOverlayPlayFromBeginning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrashlytics.getInstance().log("Click on play timeline from beginning");
                startPlayingAudio(true, null, getOpenedTimeline());
                popup.dismiss();
                mAudioPauseHolderClick.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestTalkbackFocusToAudioPauseHolder();
                    }
                }, 1000);
            }
        });
        audioOverlayContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FirebaseCrashlytics.getInstance().log("Click on continue playing timeline");
                startPlayingAudio(false, null, getOpenedTimeline());
                popup.dismiss();
                mAudioPauseHolderClick.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestTalkbackFocusToAudioPauseHolder();
                    }
                }, 1000);
            }
        });

        Realm realm = Realm.getDefaultInstance();
        // The newest screen, or a topic not in Realm, has no timeline and so no title.
        String openedTimelineTitle = getOpenedTimeline() != null ? getOpenedTimeline().getTitle(this, realm) : "";
        audioOverlayTimelineLabel.setText(openedTimelineTitle);
        // Assumes a playing post, which is true whenever continue is visible. When that post
        // belongs to another timeline, its title comes first, as "title • date"; when it is this
        // screen's, the timeline row is hidden.
        String mpmItemDate = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId()).getDateStringShort(this);
        if (isPlayingInCurrentScreen()) {
            // hide separator and timeline title
            audioOverlaySeparatorPlayingTimeline.setVisibility(View.GONE);
            timelineHolder.setVisibility(View.GONE);
        } else if (BaseApplication.getInstance().getAudioManager().getPlayingTimeline() != null) {
            mpmItemDate = BaseApplication.getInstance().getAudioManager().getPlayingTimeline().getTitle(this, realm) + " • " + mpmItemDate;
        }
        audioOverlayMpmDate.setText(mpmItemDate);
        realm.close();

        // Focusable so an outside tap or back closes it; it drops down under the continue button.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(view);
        popup.setBackgroundDrawable(null);
        popup.showAsDropDown(audioContinueHolderClick);

        audioOverlayPlayFromBeginning.setContentDescription(getString(R.string.accessibility_audio_popup_play_from_beginning, isPlayingInCurrentScreen() ? "" : openedTimelineTitle));
        audioOverlayContinue.setContentDescription(getString(R.string.accessibility_audio_popup_continue, mpmItemDate));
        // With accessibility on, the popup opening is announced, since a popup does not take
        // spoken focus by itself.
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(getString(R.string.accessibility_audio_popup_opened));
            event.setPackageName(getPackageName());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    private void requestTalkbackFocusToAudioPauseHolder() {
        try {
            TalkBackUtils.interruptTalkback(this);
            TalkBackUtils.requestViewFocus(mAudioPauseHolderClick);
        } catch (Exception ignored) {
        }
    }

    private void refreshFeatureIfThemeChanged() {
        // The feature web content reloads only on a real theme change; the stored value is updated
        // either way.
        if (lastDarkMode != BaseApplication.getInstance().isDarkModeActive()) {
            mHeaderFeatureView.refreshFeatureWeb(this, RefreshFeatureMode.THEME);
        }
        lastDarkMode = BaseApplication.getInstance().isDarkModeActive();
    }

    private void refreshFeatureIfOrientationChanged() {
        // The same check for orientation, reloading the feature at its new size.
        if (lastOrientation != getResources().getConfiguration().orientation) {
            mHeaderFeatureView.refreshFeatureWeb(this, RefreshFeatureMode.SIZE);
        }
        lastOrientation = getResources().getConfiguration().orientation;
    }

    private void saveConfigValues() {
        lastDarkMode = BaseApplication.getInstance().isDarkModeActive();
        lastOrientation = getResources().getConfiguration().orientation;
    }

    public boolean openNotificationPermissionMissingIfNeeded() {
        // Returns true when a dialog was scheduled, so showInitialLaunchIntroDialogs skips lower
        // prompts. No threshold, or notifications already on, returns false. Example: threshold 10
        // with 9 opens returns false. Declining moves the threshold 7 opens ahead, so at 12 opens
        // the next ask is at 19.
        Integer showNotificationPermissionAtAppOpens = BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForPushPermissionDialog();
        if (OneSignal.getDeviceState().areNotificationsEnabled() || showNotificationPermissionAtAppOpens == null) {
            return false;
        }

        if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() < showNotificationPermissionAtAppOpens) {
            return false;
        }

        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (!isActivityResumed()) {
                    return;
                }
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.push_permission_needed_dialog_title)
                        .content(R.string.push_permission_needed_dialog_message)
                        .positiveText(R.string.push_permission_needed_dialog_positive)
                        .negativeText(R.string.push_permission_needed_dialog_negative)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                BaseApplication.getInstance().showNotificationPermissionDialog(MainActivity.this);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                BaseApplication.getInstance().getSharedPrefsData().setAppOpensForPushPermissionDialog(BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() + 7);
                            }
                        })
                        .autoDismiss(true)
                        .cancelable(false)
                        .show();
            }
        }, 1500);
        return true;
    }

    private void bookmarkItemAfterLogin() {
        // Uses the post id saved before login; its URL goes to AddBookmarkService, and rows are
        // redrawn.
        Realm realm = Realm.getDefaultInstance();
        Post item = Post.find(realm, mMpmIdToBookmarkAfterLogin);
        AddBookmarkService.addBookmark(this, item.getUrlForItem(), mMpmIdToBookmarkAfterLogin);
        realm.close();
        refreshListForBookmarks(mMpmIdToBookmarkAfterLogin);
    }

    public boolean isDefaultMainMode() {
        return mParameters == null;
    }

    public boolean isMainTimeline() {
        // With no selected menu both this and isImportantTimeline return true, so the default
        // screen counts as both main and important.
        return mSelectedMenu == null || mSelectedMenu.isMainItem();
    }

    public boolean isImportantTimeline() {
        return mSelectedMenu == null || mSelectedMenu.isImportant();
    }

    public boolean isTopicMode() {
        return mParameters != null && mParameters.isTopicDetail();
    }

    public boolean isCategoryMode() {
        return mParameters != null && mParameters.isCategory();
    }

    @Override
    public String getTopicId() {
        // An empty topic id is treated as none, so callers fall back to the slug.
        if (mParameters != null && !TextUtils.isEmpty(mParameters.topicId)) {
            return mParameters.topicId;
        }
        return null;
    }

    private String getTopicSlug() {
        if (mParameters != null) {
            return mParameters.topicSlug;
        }
        return null;
    }

    @Override
    public boolean usesRedToolbar() {
        return true;
    }

    // Inner classes

    private enum Mode {
        /**
         * Parameters stores the mode by ordinal, so reordering these constants changes what saved
         * parcels mean.
         */
        ONLY_IMPORTANT_MESSAGES, TOPIC, CATEGORY, NEWEST
    }

    /**
     * Launch parameters: writeToParcel and the Parcel constructor must keep the same field order.
     * A null mode is stored as -1, and categoryId -1 means no category.
     */
    private static class Parameters implements Parcelable {
        Mode mode;
        String topicId;
        String title;
        String topicSlug;
        int categoryId = -1;

        public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                return new Parameters(source);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        boolean isOnlyImportantMode() {
            return mode == Mode.ONLY_IMPORTANT_MESSAGES;
        }

        boolean isNewest() {
            return mode == Mode.NEWEST;
        }

        boolean isTopicDetail() {
            return mode == Mode.TOPIC;
        }

        boolean isCategory() {
            return mode == Mode.CATEGORY;
        }

        protected Parameters(Parcel in) {
            int tmpMode = in.readInt();
            this.mode = tmpMode == -1 ? null : Mode.values()[tmpMode];
            this.topicId = in.readString();
            this.title = in.readString();
            this.topicSlug = in.readString();
            this.categoryId = in.readInt();
        }

        public Parameters() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
            dest.writeString(this.topicId);
            dest.writeString(this.title);
            dest.writeString(this.topicSlug);
            dest.writeInt(this.categoryId);
        }
    }


    public void refreshNotifications() {

    }

    /**
     * Category screens keep the title from the caller; a Beam referer is attached only when not
     * empty.
     */
    public static void startForCategory(Context context, int categoryId, String title) {
        startForCategory(context, categoryId, title, null);
    }

    public static void startForCategory(Context context, int categoryId, String title, @Nullable String beamReferer) {
        Intent intent = getIntentForCategory(context, categoryId, title, beamReferer);
        context.startActivity(intent);
    }

    public static Intent getIntentForCategory(Context context, int categoryId, String title, @Nullable String beamReferer) {
        Intent intent = new Intent(context, MainActivity.class);
        Parameters params = new Parameters();
        params.categoryId = categoryId;
        params.title = title;
        params.mode = Mode.CATEGORY;
        intent.putExtra(PARAMS, params);
        if (!TextUtils.isEmpty(beamReferer)) {
            addBeamRefererToIntent(intent, beamReferer);
        }
        return intent;
    }

    /**
     * Both overloads log a topic view to analytics after starting the screen.
     */
    public static void startForTopic(Context context, String topicId, String topicSlug, @Nullable String title) {
        Intent intent = getIntentForTopic(context, topicId, topicSlug, title, false);
        context.startActivity(intent);
        BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(topicId, "topic");
    }

    public static void startForTopic(Context context, String topicId, String topicSlug, @Nullable String title, @Nullable String referer) {
        Intent intent = getIntentForTopic(context, topicId, topicSlug, title, false);
        if (!TextUtils.isEmpty(referer)) {
            addBeamRefererToIntent(intent, referer);
        }
        context.startActivity(intent);
        BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(topicId, "topic");
    }

    public static Intent getIntentForImportant(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Parameters params = new Parameters();
        params.mode = Mode.ONLY_IMPORTANT_MESSAGES;
        intent.putExtra(PARAMS, params);
        return intent;
    }

    public static Intent getIntentForNewest(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Parameters params = new Parameters();
        params.mode = Mode.NEWEST;
        intent.putExtra(PARAMS, params);
        return intent;
    }

    /**
     * An empty title is looked up in Realm, by id first and then by slug, and stays null if
     * neither is found.
     */
    public static Intent getIntentForTopic(Context context, String topicId, String topicSlug, @Nullable String title, boolean showDashboardOnGoingBack) {
        Intent intent = new Intent(context, MainActivity.class);
        Parameters params = new Parameters();
        params.topicId = topicId;
        params.topicSlug = topicSlug;
        if (TextUtils.isEmpty(title)) {
            Realm realm = Realm.getDefaultInstance();
            if (!TextUtils.isEmpty(topicId)) {
                AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, AuthorTagCategory.TYPE_TAG);
                if (topic != null) {
                    params.title = topic.getName();
                }
            } else if (!TextUtils.isEmpty(topicSlug)) {
                AuthorTagCategory topic = AuthorTagCategory.findForSlug(realm, topicSlug, AuthorTagCategory.TYPE_TAG);
                if (topic != null) {
                    params.title = topic.getName();
                }
            }

            realm.close();
        } else {
            params.title = title;
        }

        params.mode = Mode.TOPIC;
        intent.putExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, showDashboardOnGoingBack);
        intent.putExtra(PARAMS, params);
        return intent;
    }

    /**
     * Starts a default main screen with no Parameters, as a new task.
     */
    public static void startAsMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
