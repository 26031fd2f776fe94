/*
 * Runs the navigation drawer of the main screen: a list of feed categories read from Realm, plus
 * settings rows for sport news, link handling, time zone, night mode, playback speed and audio
 * scrolling, together with account, feedback, sharing and store links. The host must implement
 * NavigationDrawerCallbacks and must be a MainActivity, because several handlers cast
 * getActivity() to it. Views are bound in onCreateView, and each onResume then refreshes every row
 * from shared preferences, Realm and the login state. Accessibility labels are set last, because
 * they read text the earlier steps wrote. Switch changes are saved to shared preferences at once,
 * and category choices go to the host through mCallbacks.
 */
package com.zenririx.android.minutapominute;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.models.MpmMenu;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.ui.AboutActivity;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.ImportantNotificationsActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;
import com.zenririx.android.minutapominute.ui.TrendingTopicsActivity;
import com.zenririx.android.minutapominute.ui.auth.ProfileActivity;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivity;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Row counts passed to TalkBackUtils.setHolderAsList in updateTalkback, one per settings
     * section, so a screen reader can announce how many rows a list holds. COUNT_GENERAL is
     * reduced by one there when the time zone row is hidden.
     */
    private static final int COUNT_GENERAL = 6;
    private static final int COUNT_NOTIFICATIONS_IMPORTANT = 2;
    private static final int COUNT_AUDIO = 2;
    private static final int COUNT_OTHER = 7;
    private static final int COUNT_DEVELOPER_SETTINGS = 3;

    /**
     * Milliseconds the sport switch listener waits before closing the drawer. The category reload
     * callback is not delayed and runs before the drawer starts to close.
     */
    private static final int DURATION_POST_DELAYED_CLOSE_DRAWER = 330;

    /**
     * Accessibility positions, each 0-based within its own section, which is why values such as 2
     * repeat. Read together they fill the section counts exactly: general is font size 0, dark
     * mode 1, sport 2, app open 3, external browser 4 and time zone 5, so six rows. Other is
     * report 0 through app link 6, so seven rows. Notifications and audio use 0 and 1, and
     * developer uses 0 to 2.
     */
    private static final int POSITION_SPORT = 2;
    private static final int POSITION_TIMEZONE = 5;
    private static final int POSITION_SHARE_APP = 2;
    private static final int POSITION_RATE_ON_GOOGLE_PLAY = 3;
    private static final int POSITION_ABOUT = 4;
    private static final int POSITION_GO_TO_DN_WEB = 5;
    private static final int POSITION_GO_TO_DN_APP = 6;
    private static final int POSITION_DN_APP_OPEN = 3;
    private static final int POSITION_EXTERNAL_BROWSER = 4;
    private static final int POSITION_NOTIFICATIONS_IMPORTANT = 0;
    private static final int POSITION_LINK_NOTIFICATIONS = 1;
    private static final int POSITION_NOTIFICATIONS_MY_TAGS = 1;
    private static final int POSITION_TEST_MPM = 1;
    private static final int POSITION_TEST_LIVE = 2;
    private static final int POSITION_REPORT = 0;
    private static final int POSITION_REFRESH_SETUP = 0;
    private static final int POSITION_AUDIO_SPEED = 0;
    private static final int POSITION_AUDIO_SCROLL = 1;
    private static final int POSITION_FONT_SIZE = 0;
    private static final int POSITION_DARK_MODE = 1;

    /**
     * Bound by ButterKnife.bind in onCreateView and null before that call, so any method that
     * touches these fields needs the view to exist already.
     */
    @BindView(R.id.menu_bookmarks_count)
    TextView mBookmarksCount;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.menu_switchAudio)
    SwitchCompat mSwitchAudioScroll;
    @BindView(R.id.menu_switchAudioClickHolder)
    LinearLayout mSwitchAudioScrollClickHolder;
    @BindView(R.id.navigation_audio_part_holder)
    View mAudioHolder;
    @BindView(R.id.menu_playbackSpeedValue)
    TextView mPlaybackSpeedValue;
    @BindView(R.id.menu_nightModeValue)
    TextView mNightModeValue;
    @BindView(R.id.menu_developer_refresh_setup)
    View mDeveloperRefreshSetupHolder;
    @BindView(R.id.menu_developer_test_article)
    View mDeveloperTestArticleHolder;
    @BindView(R.id.menu_developer_test_live)
    View mDeveloperTestLiveHolder;
    @BindView(R.id.menu_developer_holder)
    View mDeveloperHolder;
    @BindView(R.id.separator)
    View mTopSeparator;
    @BindView(R.id.navigation_account_title)
    TextView mTitleAccount;
    @BindView(R.id.navigation_account_logout)
    TextView mLogout;
    @BindView(R.id.navigation_login_button)
    TextView mLoginButton;
    @BindView(R.id.navigation_user_name)
    TextView mUserName;
    @BindView(R.id.navigation_user_subscription)
    TextView mUserLabel;
    @BindView(R.id.navigation_user_holder)
    View mUserHolder;
    @BindView(R.id.menu_go_to_app)
    TextView mGoToAppLabel;
    @BindView(R.id.menu_go_to_web)
    TextView mGoToWebLabel;
    @BindView(R.id.menu_timeZoneHolder)
    LinearLayout mTimeZoneHolder;
    @BindView(R.id.menu_timeZoneClickHolder)
    LinearLayout mTimeZoneClickHolder;
    @BindView(R.id.menu_switchSport)
    SwitchCompat mSwitchSport;
    @BindView(R.id.menu_switchSportHolder)
    LinearLayout mSwitchSportHolder;
    @BindView(R.id.menu_timeZoneSwitch)
    SwitchCompat mSwitchSlovakTimeZone;
    @BindView(R.id.menu_switchOpenInZenriRix)
    SwitchCompat mSwitchOpenInZenriRix;
    @BindView(R.id.menu_switchOpenInZenriRixHolder)
    View mOpenInZenriRixHolder;
    @BindView(R.id.menu_dennikApp)
    View mOpenRegularAppHolder;
    @BindView(R.id.menu_switchOpenInZenriRixClickHolder)
    LinearLayout mSwitchOpenInZenriRixClickHolder;
    @BindView(R.id.menu_switchLinksExternally)
    SwitchCompat mSwitchOpenLinksExternally;
    @BindView(R.id.menu_switchOpenInExternalBrowserHolder)
    LinearLayout mSwitchOpenLinksExternallyHolder;
    @BindView(R.id.navigation_user_forward_icon)
    ImageView mUserForwardIcon;

    /**
     * Holds the category rows, which showMenu removes and rebuilds on every call.
     */
    @BindView(R.id.menu_items_holder)
    LinearLayout mMenuItemsHolder;

    /**
     * Root container whose background updateColors tints for the current theme.
     */
    @BindView(R.id.colorHolder)
    LinearLayout colorHolder;

    /**
     * Host callbacks, set in onAttach and cleared in onDetach. The listeners that call it expect
     * the fragment to be attached when they fire.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Contract the host activity must implement. onAttach rejects any context that does not
     * implement it.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Called when a category row of type CATEGORY, IMPORTANT or LATEST is tapped, and again
         * with the current selection when the sport setting changes while a main or important item
         * is selected.
         */
        void onCategorySelected(MpmMenu menu);

        /**
         * Called by the time zone switch listener right after the setting is saved.
         */
        void onTimeZoneSettingChange();

        /**
         * Called when the font size row is tapped. The screen change itself is left to the host.
         */
        void showFontChangeScreen();

        void onFontSizeChange();
    }

    /**
     * Turns on ButterKnife debug logging before onCreateView performs any bind, and registers the
     * fragment as having an options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.setDebug(true);

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Refreshes every row each time the drawer fragment resumes, so changes made on other screens
     * show up. The order matters: showBookmarksCount must run before updateTalkback, which reads
     * the badge text to build the bookmarks label.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the time zone switch and its listener, and shows the row only when a non-Slovak
        // time zone is set.
        showTimeZoneOption();
        showNotificationTopicsCount();
        showHideUserMenuItems();
        showHideOpenInZenriRix();
        showNightModeRow();
        showPlaybackSpeedRow();
        showMenu();
        showDeveloperMenu();
        showBookmarksCount();

        showNeuralAudioSettings();

        showAccessibilityHeaders();

        // getView() is non-null here because onCreateView has already run by the time onResume is
        // called.
        updateTalkback(getView());
    }

    /**
     * Captures the host as the callback target. A host that does not implement the interface fails
     * here with a clearer message instead of failing later at a click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so it is not held after detachment. Any callback
        // after this point would hit null.
        mCallbacks = null;
    }

    /**
     * Inflates the drawer, binds views, and wires the four preference switches and the
     * scroll-dependent top separator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ButterKnife.bind(this, view);

        // Each switch follows the same pattern. The stored value is applied with setChecked before
        // the listener is attached, so restoring the state does not save it again or trigger side
        // effects. The listener then announces the change and saves it, and tapping the row
        // toggles the switch so both paths share that one listener.
        final boolean sportSetting = BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive();
        final String sportLabel = getString(R.string.menu_alsoSport);
        mSwitchSport.setChecked(sportSetting);
        mSwitchSport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Updates the screen reader state of the row. Its position is 2 in the general
                // section.
                TalkBackUtils.onSwitchCheckChange(mSwitchSport, mSwitchSportHolder, sportLabel, POSITION_SPORT);
                BaseApplication.getInstance().getSharedPrefsData().saveAlsoSportNews(b);
                // A Realm instance from getDefaultInstance must be closed on the same thread. It
                // is closed at the end of this listener whether or not a category was reselected.
                Realm realm = Realm.getDefaultInstance();
                MpmMenu selectedMenu = MpmMenu.getSelectedMenu(realm);
                // The feed is reloaded only when the selected menu is an important or main item,
                // because only those views show sport news according to this setting. When no
                // selection exists, nothing is reloaded.
                if (selectedMenu != null && (selectedMenu.isImportant() || selectedMenu.isMainItem())) {
                    // The drawer closes after DURATION_POST_DELAYED_CLOSE_DRAWER milliseconds. The
                    // Handler posts to the looper of the current thread, which is the UI thread
                    // for a switch callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, DURATION_POST_DELAYED_CLOSE_DRAWER);
                    // Passes the managed Realm object to the host before realm.close() runs below,
                    // so the host must read what it needs during this call.
                    mCallbacks.onCategorySelected(selectedMenu);
                }
                realm.close();
            }
        });
        // Marks the holder row as a switch for accessibility with its label and position, so a
        // screen reader treats the whole row as the control.
        TalkBackUtils.setViewAsSwitch(mSwitchSport, mSwitchSportHolder, sportLabel, POSITION_SPORT);
        // Toggling through setChecked fires the listener above only when the state actually
        // changes, and it always changes here, so tapping the row saves the preference.
        mSwitchSportHolder.setOnClickListener(v -> {
            mSwitchSport.setChecked(!mSwitchSport.isChecked());
        });

        // Same pattern for opening links in an external browser, at general position 4.
        final boolean externalBrowser = BaseApplication.getInstance().getSharedPrefsData().isOpenLinksExternallyActive();
        final String externalLabel = getString(R.string.menu_linksExternally);
        mSwitchOpenLinksExternally.setChecked(externalBrowser);
        mSwitchOpenLinksExternally.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TalkBackUtils.onSwitchCheckChange(mSwitchOpenLinksExternally, mSwitchOpenLinksExternallyHolder, externalLabel, POSITION_EXTERNAL_BROWSER);
                BaseApplication.getInstance().getSharedPrefsData().saveOpenLinksExternally(b);
            }
        });
        TalkBackUtils.setViewAsSwitch(mSwitchOpenLinksExternally, mSwitchOpenLinksExternallyHolder, externalLabel, POSITION_EXTERNAL_BROWSER);
        mSwitchOpenLinksExternallyHolder.setOnClickListener(v -> {
            mSwitchOpenLinksExternally.setChecked(!mSwitchOpenLinksExternally.isChecked());
        });

        // Same pattern for opening articles in the other app, at general position 3.
        // showHideOpenInZenriRix later decides on each resume whether the row is shown.
        final boolean openInZenriRix = BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive();
        final String dnappLabel = getString(R.string.menu_openInZenriRix);
        mSwitchOpenInZenriRix.setChecked(openInZenriRix);
        mSwitchOpenInZenriRix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TalkBackUtils.onSwitchCheckChange(mSwitchOpenInZenriRix, mSwitchOpenInZenriRixClickHolder, dnappLabel, POSITION_DN_APP_OPEN);
                BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(b);
            }
        });
        TalkBackUtils.setViewAsSwitch(mSwitchOpenInZenriRix, mSwitchOpenInZenriRixClickHolder, dnappLabel, POSITION_DN_APP_OPEN);
        mSwitchOpenInZenriRixClickHolder.setOnClickListener(v -> {
            mSwitchOpenInZenriRix.setChecked(!mSwitchOpenInZenriRix.isChecked());
        });

        // Same pattern for the audio scroll setting, at audio position 1.
        final boolean scrollAudio = BaseApplication.getInstance().getSharedPrefsData().isAudioScrollEnabled();
        final String scrollAudioLabel = getString(R.string.menu_audio_scroll);
        mSwitchAudioScroll.setChecked(scrollAudio);
        mSwitchAudioScroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TalkBackUtils.onSwitchCheckChange(mSwitchAudioScroll, mSwitchAudioScrollClickHolder, scrollAudioLabel, POSITION_AUDIO_SCROLL);
                BaseApplication.getInstance().getSharedPrefsData().saveAudioScrollEnabled(b);
            }
        });
        TalkBackUtils.setViewAsSwitch(mSwitchAudioScroll, mSwitchAudioScrollClickHolder, scrollAudioLabel, POSITION_AUDIO_SCROLL);
        mSwitchAudioScrollClickHolder.setOnClickListener(v -> {
            mSwitchAudioScroll.setChecked(!mSwitchAudioScroll.isChecked());
        });

        showNotificationTopicsCount();

        mGoToWebLabel.setText(getString(R.string.menu_dennik, "News.example".toLowerCase()));
        mGoToAppLabel.setText(getString(R.string.menu_dennik_app, "Example News"));

        // The first separator state is computed after layout by posting to the scroll view,
        // because getScrollY is only meaningful once the view is laid out. Any exception is
        // recorded to Crashlytics rather than crashing the drawer.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mTopSeparator.setVisibility(mScrollView.getScrollY() <= 0 ? View.INVISIBLE : View.VISIBLE);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Shows the top separator only when the content has scrolled. For example, scrollY 0 hides
        // it and scrollY 12 shows it. INVISIBLE keeps its space, so the layout does not jump.
        mScrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                if (scrollY <= 0) {
                    mTopSeparator.setVisibility(View.INVISIBLE);
                } else {
                    mTopSeparator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        return view;
    }

    @OnClick(R.id.navigation_user_holder)
    void onUserClick() {
        // The user row is only visible when logged in, and this check repeats that rule so the
        // profile cannot be opened without a login.
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            ProfileActivity.startActivity((MainActivity) getActivity(), MainActivity.ACTIVITY_PROFILE);
        }
    }

    @OnClick(R.id.menu_nightModeHolder)
    void onNightModeClick() {
        // Maps the stored state to the dialog index, which follows the order of the values list
        // built below: 0 is dark on, 1 is dark off and 2 is automatic. Automatic is checked first,
        // so an automatic setting selects 2 even when the active flag is also true. For example,
        // automatic false and active false gives 1.
        int currentValue =
                BaseApplication.getInstance().getSharedPrefsData().isNightModeAutomatic() ? 2
                        : BaseApplication.getInstance().getSharedPrefsData().isNightModeActive() ? 0 : 1;
        List<String> values = new ArrayList<>();
        values.add(getString(R.string.night_mode_dark_on));
        values.add(getString(R.string.night_mode_dark_off));
        // The third option uses one of two labels, depending on whether the system offers a dark
        // mode. Both labels map to the same automatic setting at index 2.
        if (BaseApplication.getInstance().isSystemWithDarkMode()) {
            values.add(getString(R.string.night_mode_auto_system));
        } else {
            values.add(getString(R.string.night_mode_auto_clock));
        }

        // The single-choice dialog preselects currentValue, and onSelection receives the chosen
        // index.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.menu_nightMode)
                .items(values)
                .itemsCallbackSingleChoice(currentValue, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Choosing on or off also clears the automatic flag, so a later automatic
                        // check does not override the manual choice.
                        if (which == 0) {
                            BaseApplication.getInstance().getSharedPrefsData().saveNightMode(true);
                            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(false);
                            BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("tmavy_rezim",
                                    "ON");
                        } else if (which == 1) {
                            BaseApplication.getInstance().getSharedPrefsData().saveNightMode(false);
                            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(false);
                            BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("tmavy_rezim",
                                    "OFF");
                        } else if (which == 2) {
                            // Setting automatic leaves the active flag to
                            // changeNightModeIfAutomatic, which receives a context so it can
                            // decide the current mode.
                            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(true);
                            BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(getContext());
                            BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("tmavy_rezim",
                                    "AUTO");
                        }
                        ((MainActivity) getActivity()).changeNightModeColors();

                        // Recolours the host through MainActivity, then updates this row's value
                        // text and its accessibility description.
                        showNightModeRow();

                        // Returning true accepts the selection in MaterialDialog's single-choice
                        // callback.
                        return true;
                    }
                })
                .positiveText(R.string._set)
                .show();
    }

    @OnClick(R.id.menu_playbackSpeedHolder)
    void onPlaybackSpeedClick() {
        // Preselection uses the enum ordinal as the list index, so the six labels below must stay
        // in the same order as the PlaybackSpeed constants that getPlaybackSpeed maps indexes back
        // to.
        int currentValue = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().ordinal();
        List<String> values = new ArrayList<>();
        values.add(PlaybackSpeed.ZERO_EIGHT.label);
        values.add(PlaybackSpeed.ONE.label);
        values.add(PlaybackSpeed.ONE_TWO.label);
        values.add(PlaybackSpeed.ONE_FIVE.label);
        values.add(PlaybackSpeed.ONE_EIGHT.label);
        values.add(PlaybackSpeed.TWO.label);

        new MaterialDialog.Builder(getActivity())
                .title(R.string.menu_playback_speed)
                .items(values)
                .itemsCallbackSingleChoice(currentValue, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Saves the chosen speed first, so the row text and the audio manager
                        // notification below both read the new value.
                        BaseApplication.getInstance().getSharedPrefsData().setPlaybackSpeed(PlaybackSpeed.getPlaybackSpeed(which));

                        showPlaybackSpeedRow();

                        // Tells the audio manager the stored speed changed, so playback that is
                        // already running can adopt it.
                        BaseApplication.getInstance().getAudioManager().notifyAboutPlaybackSpeedChange();

                        return true;
                    }
                })
                .positiveText(R.string._set)
                .show();
    }

    @OnClick(R.id.navigation_login_button)
    void onLoginRegisterClick() {
        RegisterLauncherActivity.startActivity(getActivity());
    }

    /**
     * Signing out does not happen here. The host's choice dialog shows a confirmation identified
     * by MainActivity.DIALOG_LOGOUT, with the title, message and button text passed in.
     */
    @OnClick(R.id.navigation_account_logout)
    void onSignoutClick() {
        ((MainActivity) getActivity()).getChoiceDialog().showDialog(MainActivity.DIALOG_LOGOUT,
                getString(R.string.signout_dialog_title),
                getString(R.string.signout_dialog_message, "Example News"),
                getString(R.string.signout_dialog_signout),
                true);
    }

    @OnClick(R.id.navigation_close)
    public void onCloseClick() {
        closeDrawer();
    }

    @OnClick(R.id.menu_bookmarks)
    void onBookmarksClick() {
        // A logged-in user opens bookmarks through a post on the view's queue, so the start runs
        // after the current click has been handled. Other users are sent to registration with the
        // bookmarks request code.
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    BookmarksActivity.start(getActivity());
                }
            });
        } else {
            RegisterLauncherActivity.startActivity((AppCompatActivity) getActivity(), MainActivity.ACTIVITY_LOGIN_FOR_BOOKMARKS_SCREEN);
        }
    }

    @OnClick(R.id.menu_trending)
    void onTrendingClick() {
        TrendingTopicsActivity.start(getActivity(), true);
    }

    @OnClick(R.id.menu_tips)
    void onTipsClick() {
        giveFeedback(getActivity());
    }

    @OnClick(R.id.menu_shareApp)
    void shareApp() {
        // Shares plain text through the system chooser. The text is a string resource filled with
        // the app name, hashtags and the store address.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_app_text, getString(R.string.app_name), "#examplenews #minuta",
                        "https://play.google.com/store/apps/details?id=com.zenririx.android.minutapominute"));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string._share_app)));
    }

    @OnClick(R.id.menu_rateOnPlay)
    void onRateAppClick() {
        // Opens the store page for this app's own package through openGooglePlay, which also
        // handles devices without a store app.
        openGooglePlay("com.zenririx.android.minutapominute");
    }

    @OnClick(R.id.menu_dennik)
    void onDennikClick() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.news.example/?ref=ampm"));
        startActivity(i);
    }

    @OnClick(R.id.menu_notifications_web)
    void onNotificationInfoWebClick() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://news.example/3921137/ako-si-nastavit-na-mobile-upozornenia-ktore-vas-skutocne-zaujimaju/"));
        startActivity(i);
    }

    @OnClick(R.id.menu_dennikApp)
    void onDennikAppClick() {
        // When the other app is installed it is opened through its custom URI scheme; otherwise
        // its store page is opened.
        if (DennikArticleOpenner.isZenriRixInstalled(getContext())) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("zenririx://open/"));
            startActivity(i);
        } else {
            openGooglePlay("sk.zenririx.zenririx");
        }
    }

    @OnClick(R.id.menu_aboutApp)
    void aboutApp() {
        AboutActivity.start(getActivity());
    }

    @OnClick(R.id.menu_fontSize)
    void onFontSizeClick() {
        // The host decides how the font screen is shown. This fragment only forwards the tap.
        mCallbacks.showFontChangeScreen();
    }

    @OnClick(R.id.menu_notifications_topics)
    void onNotificationTopicsClick() {
        NotificationTopicsActivity.start(getActivity());
    }

    @OnClick(R.id.menu_important_notifications)
    void onImportantNotificationClick() {
        ImportantNotificationsActivity.start(getActivity());
    }

    /**
     * Called on every resume, so the visibility, checked state and listener always match the
     * current preferences. The row appears only when isNotSlovakTimeZoneSet is true, which is the
     * same test updateTalkback uses to pick a general count of 6 or 5.
     */
    private void showTimeZoneOption() {
        mTimeZoneHolder.setVisibility(BaseApplication.getInstance().getSharedPrefsData().isNotSlovakTimeZoneSet() ? View.VISIBLE : View.GONE);

        final String timeZoneLabel = getString(R.string.menu_slovak_time_zone);
        final boolean timeZoneSlovak = BaseApplication.getInstance().getSharedPrefsData().isUsingSlovakTimeZone();

        mSwitchSlovakTimeZone.setChecked(timeZoneSlovak);
        mSwitchSlovakTimeZone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves the preference first, so the host's onTimeZoneSettingChange sees the new
                // value.
                BaseApplication.getInstance().getSharedPrefsData().saveUsingSlovakTimeZone();
                mCallbacks.onTimeZoneSettingChange();

                TalkBackUtils.onSwitchCheckChange(mSwitchSlovakTimeZone, mTimeZoneClickHolder, timeZoneLabel, POSITION_TIMEZONE);
            }
        });

        // Tapping the row toggles the switch and so runs the listener above.
        mTimeZoneClickHolder.setOnClickListener(view -> {
            mSwitchSlovakTimeZone.setChecked(!mSwitchSlovakTimeZone.isChecked());
        });

        // Registers the row as an accessibility switch at general position 5, the last of the six
        // general rows.
        TalkBackUtils.setViewAsSwitch(mSwitchSlovakTimeZone, mTimeZoneClickHolder, timeZoneLabel, POSITION_TIMEZONE);
    }

    /**
     * Builds an email draft for feedback with device diagnostics appended to the body. The context
     * must be an AppCompatActivity, because the screen size is read through its window manager,
     * and onTipsClick passes getActivity() for that reason.
     */
    private static void giveFeedback(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The recipient
        // and subject come from the extras.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@news.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_feedback_subject, "3.1.2"));

        String message = context.getString(R.string.email_feedback_message);

        message += context.getString(R.string.email_feedback_message_app_version, "3.1.2 - 30120");

        // OS release and API level, for example "13 - API: 33".
        String osVersion = Build.VERSION.RELEASE + " - API: " + Build.VERSION.SDK_INT;
        message += context.getString(R.string.email_feedback_message_phone_os, osVersion);

        // Device maker and model, for example "Acme - X1".
        String phone = Build.MANUFACTURER + " - " + Build.MODEL;
        message += context.getString(R.string.email_feedback_message_phone, phone);

        // Display.getSize gives the usable screen size in pixels, joined as width x height, for
        // example 1080x2340.
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        message += context.getString(R.string.email_feedback_message_resolution, size.x + "x" + size.y);

        message += context.getString(R.string.email_feedback_message_browser, HtmlActivity.getBrowsersLabel(context));

        // The notification diagnostics line is added only when notification data is stored. AT is
        // 1 when the push token is non-empty, L is 0 only when level equals 0, T lists the topic
        // values joined by commas, and S is 1 when sport news is on.
        if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData() != null) {
            OSDeviceState osDeviceState = OneSignal.getDeviceState();
            message += context.getString(R.string.email_feedback_message_notifications,
                    " OS: " + osDeviceState.getUserId()
                            + " / AT: " + (TextUtils.isEmpty(osDeviceState.getPushToken()) ? "0" : "1")
                            + " / L: " + (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().level == 0 ? "0" : "1")
                            + " / T: " + TextUtils.join(",", BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicsWithValues())
                            + " / S: " + (BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive() ? "1" : "0"));
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Without an email client, startActivity throws ActivityNotFoundException, and a toast
        // reports that instead of crashing.
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string._no_email_client, Toast.LENGTH_LONG).show();
        }
    }

    private void showHideOpenInZenriRix() {
        // The row is hidden only when the other app is missing and accessibility is off. With a
        // screen reader active it stays visible, presumably so the position count of the general
        // section holds. The checked state is synced from preferences each time the row is shown.
        if (!DennikArticleOpenner.isZenriRixInstalled(getActivity()) && !TalkBackUtils.isAccessibilityEnabled(getContext())) {
            mOpenInZenriRixHolder.setVisibility(View.GONE);
        } else {
            mOpenInZenriRixHolder.setVisibility(View.VISIBLE);
            final boolean openInZenriRix = BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive();
            mSwitchOpenInZenriRix.setChecked(openInZenriRix);
        }
    }

    /**
     * Shows the label for the current night mode, using the same precedence as onNightModeClick:
     * automatic first, then on or off.
     */
    private void showNightModeRow() {
        if (BaseApplication.getInstance().getSharedPrefsData().isNightModeAutomatic()) {
            if (BaseApplication.getInstance().isSystemWithDarkMode()) {
                mNightModeValue.setText(R.string.night_mode_auto_system);
            } else {
                mNightModeValue.setText(R.string.night_mode_auto_clock);
            }
        } else {
            if (BaseApplication.getInstance().getSharedPrefsData().isNightModeActive()) {
                mNightModeValue.setText(R.string.night_mode_dark_on);
            } else {
                mNightModeValue.setText(R.string.night_mode_dark_off);
            }
        }

        // Rebuilds the picker's accessibility description from the row title in
        // navigation_label_11 and the value just set, so it must run after setText.
        TalkBackUtils.setViewAsPicker(getView().findViewById(R.id.menu_nightModeHolder),
                ((TextView) getView().findViewById(R.id.navigation_label_11)).getText().toString(),
                mNightModeValue.getText().toString(), POSITION_DARK_MODE);
    }

    /**
     * Shows the stored speed label and refreshes the accessibility picker description, titled from
     * navigation_label_18, at audio position 0.
     */
    private void showPlaybackSpeedRow() {
        mPlaybackSpeedValue.setText(BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().label);

        TalkBackUtils.setViewAsPicker(getView().findViewById(R.id.menu_playbackSpeedHolder),
                ((TextView) getView().findViewById(R.id.navigation_label_18)).getText().toString(),
                mPlaybackSpeedValue.getText().toString(), POSITION_AUDIO_SPEED);
    }

    /**
     * Tries the market: scheme first, which a store app handles. If no activity can handle it, the
     * same package page is opened as a web address instead.
     */
    private void openGooglePlay(String pkg) {
        Uri marketUri = Uri.parse("market://details?id=" + pkg);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store activity out of the back stack once the user leaves it, and
        // MULTIPLE_TASK is combined with it for the launch.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * Syncs the sport switch with the stored value when it was changed elsewhere, then reselects
     * the current main or important category so the feed reloads.
     */
    void updateSportSwitchState() {
        boolean sportSetting = BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive();
        // If the stored value differs from the switch, setChecked also fires the listener from
        // onCreateView, which saves the same value, reselects the category and posts a delayed
        // close of the drawer.
        mSwitchSport.setChecked(sportSetting);

        // The Realm instance is opened and closed within this method, so selectedMenu is only
        // valid during the callback.
        Realm realm = Realm.getDefaultInstance();
        MpmMenu selectedMenu = MpmMenu.getSelectedMenu(realm);
        if (selectedMenu != null && (selectedMenu.isMainItem() || selectedMenu.isImportant())) {
            mCallbacks.onCategorySelected(selectedMenu);
        }
        realm.close();
    }

    /**
     * Reapplies theme colours to every static element of the drawer. It needs getView() to be
     * non-null, because each element is looked up by id on each call.
     */
    void updateColors() {
        // Rebuilds the category rows first, because showMenu picks the check icon and tints for
        // the current dark mode while it inflates them.
        showMenu();

        // Separators 1 to 30 and the top separator receive the feed separator tint. A new
        // separator id in the layout has to be added here to follow the theme.
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(colorHolder);

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_1));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_2));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_3));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_4));

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_5));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_6));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_7));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_8));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_9));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_10));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_11));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_12));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_13));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_14));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_15));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_16));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_17));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_18));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_19));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_20));

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_21));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_22));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_23));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_24));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_25));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_26));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_27));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_28));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_29));
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(getView().findViewById(R.id.navigation_separator_30));

        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mTopSeparator);

        // Section headers 1 to 6 and labels 1 to 20 get the settings text colour, as do the two
        // formatted link labels and the drawer title.
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_header_1)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_header_2)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_header_3)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_header_4)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_header_5)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_header_6)));

        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_1)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_2)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_3)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_4)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_5)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_6)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_7)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_8)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_9)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_10)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_11)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_12)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_13)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_14)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_15)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_16)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_17)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_18)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_19)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_label_20)));
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mGoToWebLabel);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mGoToAppLabel);

        BaseApplication.getInstance().getColoringUtils().tintSettingsText(((TextView) getView().findViewById(R.id.navigation_title)));

        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(((TextView) getView().findViewById(R.id.navigation_account_title)));

        // The logout text stays red in both themes, while the night mode and playback speed values
        // switch between red and white with the theme.
        BaseApplication.getInstance().getColoringUtils().tintTextRedAlways(mLogout);
        BaseApplication.getInstance().getColoringUtils().ripple(mLogout);

        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mNightModeValue);
        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mPlaybackSpeedValue);


        BaseApplication.getInstance().getColoringUtils().tintCircleIconOnWhiteBg(((LinearLayout) getView().findViewById(R.id.navigation_close)), true);

        BaseApplication.getInstance().getColoringUtils().tintBlackIcon((ImageView) getView().findViewById(R.id.menu_go_to_web_icon));
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon((ImageView) getView().findViewById(R.id.menu_notifications_web_icon));

        BaseApplication.getInstance().getColoringUtils().tintSettingsIcon((ImageView) getView().findViewById(R.id.navigation_arrow_1));
        BaseApplication.getInstance().getColoringUtils().tintSettingsIcon((ImageView) getView().findViewById(R.id.navigation_arrow_2));
        BaseApplication.getInstance().getColoringUtils().tintSettingsIcon((ImageView) getView().findViewById(R.id.navigation_arrow_3));
        BaseApplication.getInstance().getColoringUtils().tintSettingsIcon((ImageView) getView().findViewById(R.id.navigation_arrow_4));
        BaseApplication.getInstance().getColoringUtils().tintSettingsIcon((ImageView) getView().findViewById(R.id.navigation_arrow_5));
        BaseApplication.getInstance().getColoringUtils().tintSettingsIcon((ImageView) getView().findViewById(R.id.navigation_arrow_6));

        // Backgrounds that cannot be tinted are swapped for dark or light drawable selectors
        // according to isDarkModeActive.
        mLoginButton.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.settings_login_selector_dark : R.drawable.settings_login_selector);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mLoginButton);

        mUserHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.menu_user_bg_dark_selector : R.drawable.menu_user_bg_selector);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mUserName);
        mUserLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.settings_sublabel_dark : R.color.settings_sublabel));

        // Ripple feedback is reapplied to every clickable row, because the ripple colour depends
        // on the current theme.
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_trending));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_bookmarks));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_important_notifications));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_notifications_topics));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_fontSize));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_nightModeHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_playbackSpeedHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchSportHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchOpenInZenriRixHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchOpenInExternalBrowserHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_timeZoneHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_tips));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_shareApp));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_rateOnPlay));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_aboutApp));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_dennik));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_dennikApp));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_notifications_web));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_timeZoneClickHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchOpenInZenriRixClickHolder));
        BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchAudioClickHolder));

        BaseApplication.getInstance().getColoringUtils().ripple(mDeveloperTestArticleHolder);
        BaseApplication.getInstance().getColoringUtils().ripple(mDeveloperRefreshSetupHolder);

        // The bookmark badge swaps both its circle drawable and its text colour, so the count
        // stays readable in either theme.
        mBookmarksCount.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_bookmark_count_dark : R.drawable.circle_bookmark_count);
        mBookmarksCount.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.badge_text_dark : R.color.badge_text));

        // All five switches are tinted, including the time zone switch, which is tinted even while
        // its row is hidden.
        BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchSport);
        BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchAudioScroll);
        BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchOpenInZenriRix);
        BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchSlovakTimeZone);
        BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchOpenLinksExternally);

        BaseApplication.getInstance().getColoringUtils().tintRedWhiteIcon(mUserForwardIcon);
    }

    /**
     * The badge shows the number of bookmarks returned by getBookmarksToShow with null filters and
     * false. For example, 3 shows "3", while 0 or a logged-out user hides the badge.
     */
    void showBookmarksCount() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            int count = BaseApplication.getInstance().getLoggedUser().getBookmarksToShow(null, null, false).size();
            // Converting to text with an empty string matters, because setText with an int would
            // be read as a string resource id.
            mBookmarksCount.setText(count + "");
            mBookmarksCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            mBookmarksCount.setVisibility(View.GONE);
        }
    }

    /**
     * The audio section is made visible on every resume, independent of any setting.
     */
    private void showNeuralAudioSettings() {
        mAudioHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the account title as a heading, so screen reader users can jump to it.
     */
    private void showAccessibilityHeaders() {
        ViewCompat.setAccessibilityHeading(mTitleAccount, true);
    }

    /**
     * Rebuilds the category list from Realm on each call. It runs on resume, from updateColors,
     * and after a category is chosen so the check mark moves.
     */
    void showMenu() {
        // Clears the old rows first, so repeated calls do not stack duplicates.
        mMenuItemsHolder.removeAllViews();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<MpmMenu> menuItems = MpmMenu.getAll(realm);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < menuItems.size(); i++) {
            // copyFromRealm makes an unmanaged copy, so the click listener below can still read
            // the item after realm.close() at the end of this method.
            final MpmMenu menuItem = realm.copyFromRealm(menuItems.get(i));

            // UNKNOWN and LIVES items are skipped and add no row, so rows can be fewer than
            // menuItems.size().
            if (menuItem.getType() == MpmMenu.MenuType.UNKNOWN || menuItem.getType() == MpmMenu.MenuType.LIVES) continue;

            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.listitem_menu, mMenuItemsHolder, false);

            TextView menuLabel = (TextView) view.findViewById(R.id.menu_label);
            View separator = view.findViewById(R.id.menu_separator);
            ImageView check = (ImageView) view.findViewById(R.id.menu_check);

            String menuItemName = menuItem.getName();

            menuLabel.setText(menuItemName);

            // The position is the child count before addView, so it counts only rows actually
            // added. For example, with items CATEGORY, LIVES and TAG, the TAG row gets position 1,
            // not 2.
            TalkBackUtils.setViewAsMenuCategoryPicker(view, menuItem.isSelected(), getString(R.string.accessibility_category, menuItemName), mMenuItemsHolder.getChildCount());

            check.setVisibility(menuItem.isSelected() ? View.VISIBLE : View.GONE);
            check.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_menu_check_dark : R.drawable.ic_menu_check);

            BaseApplication.getInstance().getColoringUtils().tintSettingsText(menuLabel);
            BaseApplication.getInstance().getColoringUtils().ripple(view);
            BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);

            // The separator of the row at the last index of the result list loses its side margins
            // and runs edge to edge.
            if (i == menuItems.size() - 1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) separator.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                separator.setLayoutParams(lp);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LINK rows open the URL in the user's preferred browser, and TAG rows open
                    // MainActivity for that topic, using the object id as text and the item name
                    // as title. Both close the drawer without changing the selection.
                    if (menuItem.getType() == MpmMenu.MenuType.LINK) {
                        DennikArticleOpenner.openWeb(getContext(), menuItem.getUrl(),
                                null, DennikArticleOpenner.LinkOpener.USER_PREFERRED_BROWSER);
                        closeDrawer();
                    } else if (menuItem.getType() == MpmMenu.MenuType.TAG) {
                        MainActivity.startForTopic(getContext(), menuItem.getObjectId() + "", null, menuItem.getName());
                        closeDrawer();
                    } else if (menuItem.getType() == MpmMenu.MenuType.CATEGORY || menuItem.getType() == MpmMenu.MenuType.IMPORTANT || menuItem.getType() == MpmMenu.MenuType.LATEST) {
                        MpmMenu.markItemAsSelected(menuItem);
                        mCallbacks.onCategorySelected(menuItem);
                        closeDrawer();
                        showMenu();
                    }
                }
            });

            mMenuItemsHolder.addView(view);
        }

        // The list size is read after the loop, so the screen reader count matches the rows that
        // were added.
        TalkBackUtils.setHolderAsList(mMenuItemsHolder, mMenuItemsHolder.getChildCount(), false);

        // Closing is safe for the rows, because each one holds an unmanaged copy.
        realm.close();
    }

    /**
     * The developer rows and their listeners are set up only in developer mode. Otherwise the
     * whole section is hidden.
     */
    private void showDeveloperMenu() {
        if (BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode()) {
            mDeveloperHolder.setVisibility(View.VISIBLE);

            mDeveloperRefreshSetupHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetupService.forceLoad(getContext());
                }
            });

            mDeveloperTestArticleHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String postId = BaseApplication.getInstance().getSharedPrefsData().getTestPostId();
                    // Without a stored test post id the tap does nothing.
                    if (TextUtils.isEmpty(postId)) return;

                    //update post before showing
                    Realm realm = Realm.getDefaultInstance();
                    // The stored post is removed in its own short Realm transaction scope before
                    // the detail screen opens with that id.
                    Post.delete(realm, postId);
                    realm.close();

                    NewMpmDetailActivity.startActivity(getContext(), postId);
                }
            });

            // Opens the live screen with a fixed feed address, web address and title.
            mDeveloperTestLiveHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    LiveActivity.start(getActivity(), "https://news.example/app-feed/live/15243/kauza-dobytkar-17-06-2022",
                            "https://news.example/minuta/live/15243/kauza-dobytkar-17-06-2022", "Pokračuje súd v kauze Dobytkár, vypovedal aj finančník Novák");
                }
            });

        } else {
            mDeveloperHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the screen reader labels for static rows, using the text already set on them. It is
     * called last in onResume so that the bookmark count and the user rows are current.
     */
    private void updateTalkback(View view) {
        String bookmarksLabel = ((TextView) view.findViewById(R.id.navigation_label_15)).getText().toString();
        // When logged in, the spoken bookmarks label includes the badge count, for example
        // "Bookmarks. 3". The custom action label below also changes, to say that tapping will ask
        // for a login instead.
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            String count = mBookmarksCount.getText().toString();
            bookmarksLabel += ". " + getString(R.string.accessibility_count, count);
        }
        String openLabel = getString(BaseApplication.getInstance().isUserLoggedIn() ? R.string.accessibility_to_open
                : R.string.accessibility_to_open_login);
        TalkBackUtils.setViewAsButtonWithCustomActionLabel(view.findViewById(R.id.menu_bookmarks), bookmarksLabel, openLabel);

        TalkBackUtils.setViewAsButton(mLoginButton, mLoginButton.getText().toString());

        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_trending), ((TextView) view.findViewById(R.id.navigation_label_16)).getText().toString());
        TalkBackUtils.setHolderAsList(view.findViewById(R.id.navigation_notification_settings), COUNT_NOTIFICATIONS_IMPORTANT, false);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_important_notifications), ((TextView) view.findViewById(R.id.navigation_label_14)).getText().toString(), POSITION_NOTIFICATIONS_IMPORTANT);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_notifications_topics), ((TextView) view.findViewById(R.id.navigation_label_13)).getText().toString(), POSITION_NOTIFICATIONS_MY_TAGS);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_fontSize), ((TextView) view.findViewById(R.id.navigation_label_12)).getText().toString(), POSITION_FONT_SIZE);

        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_tips), ((TextView) view.findViewById(R.id.navigation_label_6)).getText().toString(), POSITION_REPORT);
        TalkBackUtils.setViewAsLink(view.findViewById(R.id.menu_notifications_web), ((TextView) view.findViewById(R.id.navigation_label_20)).getText().toString(), POSITION_LINK_NOTIFICATIONS);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_shareApp), ((TextView) view.findViewById(R.id.navigation_label_5)).getText().toString(), POSITION_SHARE_APP);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_rateOnPlay), ((TextView) view.findViewById(R.id.navigation_label_4)).getText().toString(), POSITION_RATE_ON_GOOGLE_PLAY);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_aboutApp), ((TextView) view.findViewById(R.id.navigation_label_3)).getText().toString(), POSITION_ABOUT);
        TalkBackUtils.setViewAsLink(view.findViewById(R.id.menu_dennik), mGoToWebLabel.getText().toString(), POSITION_GO_TO_DN_WEB);
        TalkBackUtils.setViewAsLink(view.findViewById(R.id.menu_dennikApp), ((TextView) view.findViewById(R.id.menu_go_to_app)).getText().toString(), POSITION_GO_TO_DN_APP);

        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_developer_refresh_setup), ((TextView) view.findViewById(R.id.navigation_label_2)).getText().toString(), POSITION_REFRESH_SETUP);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_developer_test_article), ((TextView) view.findViewById(R.id.navigation_label_1)).getText().toString(), POSITION_TEST_MPM);
        TalkBackUtils.setViewAsButton(view.findViewById(R.id.menu_developer_test_live), ((TextView) view.findViewById(R.id.navigation_label_17)).getText().toString(), POSITION_TEST_LIVE);

        TalkBackUtils.setHolderAsList(view.findViewById(R.id.navigation_audio_settings), COUNT_AUDIO, false);

        // Six general rows when the time zone row is visible, otherwise five. This mirrors the
        // visibility test in showTimeZoneOption.
        int generalCount = BaseApplication.getInstance().getSharedPrefsData().isNotSlovakTimeZoneSet() ? COUNT_GENERAL : (COUNT_GENERAL - 1);
        TalkBackUtils.setHolderAsList(view.findViewById(R.id.navigation_general_settings), generalCount, false);
        TalkBackUtils.setHolderAsList(view.findViewById(R.id.navigation_other_settings), COUNT_OTHER, false);

        // The developer section count is set even when the section is hidden.
        TalkBackUtils.setHolderAsList(view.findViewById(R.id.navigation_developer_settings), COUNT_DEVELOPER_SETTINGS, false);
    }

    /**
     * Switches between the user row and the login button according to the login state. It fills
     * the user name and the subscription label when logged in.
     */
    void showHideUserMenuItems() {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            mUserHolder.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);

            mUserName.setText(BaseApplication.getInstance().getAppData().getLoggedUser().getEmailOrName());
            mUserLabel.setText(BaseApplication.getInstance().getSubscriptionsData().getSubscriptionDurationLabel(getActivity()));

            mLogout.setVisibility(View.INVISIBLE);

            // The spoken label joins the name and the subscription text, with " . " as a pause
            // between them.
            String accessibilityLabel = getString(R.string.accessibility_logged_as, mUserName.getText() + " . " + mUserLabel.getText());
            TalkBackUtils.setViewAsButton(mUserHolder, accessibilityLabel);
        } else {
            mUserHolder.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);

            mLogout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delegates to the host. The cast needs the host to be MainActivity, while onAttach only
     * checks for NavigationDrawerCallbacks.
     */
    void closeDrawer() {
        ((MainActivity) getActivity()).closeDrawer();
    }

    void showNotificationTopicsCount() {
    }

}
