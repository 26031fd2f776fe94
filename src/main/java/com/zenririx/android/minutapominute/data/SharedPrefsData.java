package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.services.TopicFollowsSyncService;
import com.zenririx.android.minutapominute.ui.FontSizeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Everything the app keeps between starts: settings, counters of shown popups, the stored setup
 * and the notification and subscription data. One preferences file, whose name and key prefix
 * BaseApplication also reads directly.
 */
public class SharedPrefsData {

    private static final String PREFS_NAME = "SharedPreferences";
    private static final String KEY_PREFIX = PREFS_NAME + "_";

    private static final String KEY_VERSION_CODE = KEY_PREFIX + "VersionCode";
    private static final String KEY_NEW_VERSION_SCREEN_SHOWN = KEY_PREFIX + "NewVersionScreenShown";
    private static final String KEY_APP_OPENS = KEY_PREFIX + "AppOpens";
    private static final String KEY_APP_OPENS_FOR_PUSH_PERMISSION = KEY_PREFIX + "AppOpensForPushPermissionDialog";
    private static final String KEY_INTRO_NOTIFICATIONS_POPUP_SHOWN = KEY_PREFIX + "IntroNotificationsPopupShown";
    private static final String KEY_NOTIFICATIONS_REMINDER_POPUP_SHOWN = KEY_PREFIX + "TurnOnNotificationsReminderPopupShown";
    private static final String KEY_APP_STARTS_WITH_DISABLED_NOTIFICATIONS = KEY_PREFIX + "AppStartsWithDisabledNotifications";
    private static final String KEY_SPORT_PICKER_SHOWN = KEY_PREFIX + "SportPickerShown";
    private static final String KEY_NOTIFICATIONS_POPUP_SHOWN = KEY_PREFIX + "NotificationsPopupShown";
    private static final String KEY_IMPORTANT_NOTIFICATIONS_POPUP_SHOWN = KEY_PREFIX + "ImportantNotificationsPopupShown";
    private static final String KEY_ONLY_IMPORTANT_SCREEN_OPENS = KEY_PREFIX + "OnlyImportantScreenOpens";
    private static final String KEY_OPEN_IN_ZENRIRIX_DIALOG_SHOWN = KEY_PREFIX + "OpenInZenriRixDialogShown";
    private static final String KEY_INSTALL_ZENRIRIX_DIALOG_SHOWN = KEY_PREFIX + "InstallZenriRixDialogShown";
    private static final String KEY_SHOW_AUDIO_INTRO = KEY_PREFIX + "ShowAudioIntro";
    private static final String KEY_AUDIO_SCROLL = KEY_PREFIX + "AudioScroll";
    private static final String KEY_PLAYBACK_SPEED = KEY_PREFIX + "PlaybackSpeed";
    private static final String KEY_NIGHT_MODE = KEY_PREFIX + "NightMode";
    // BaseApplication reads this key directly for its dark mode update step.
    private static final String KEY_NIGHT_MODE_AUTOMATIC = KEY_PREFIX + "NightModeAutomatic";
    private static final String KEY_ALSO_SPORT_NEWS = KEY_PREFIX + "AlsoSportNews";
    private static final String KEY_OPEN_LINKS_EXTERNALLY = KEY_PREFIX + "OpenLinksExternally";
    private static final String KEY_OPEN_IN_ZENRIRIX = KEY_PREFIX + "OpenInZenriRix";
    private static final String KEY_SLOVAK_TIME_ZONE = KEY_PREFIX + "SlovakTimeZone";
    private static final String KEY_FONT_SIZE = KEY_PREFIX + "FontSize";
    private static final String KEY_VISITED_LINKS = KEY_PREFIX + "VisitedLinks";
    private static final String KEY_FOLLOWED_TOPICS_HISTORY = KEY_PREFIX + "FollowedTopicsHistory";
    private static final String KEY_UNEXISTING_TOPICS_REMOVE_TIMESTAMP = KEY_PREFIX + "UnexistingTopicsRemoveTimestamp";
    private static final String KEY_LAST_SUCCESS_SUBSCRIPTION_LOAD = KEY_PREFIX + "LastSuccessSubscriptionLoad";
    private static final String KEY_DETAIL_LOGIN_PROMPT_COUNT = KEY_PREFIX + "DetailLoginPromptCount";
    private static final String KEY_DETAIL_LOGIN_PROMPT_DATE = KEY_PREFIX + "DetailLoginPromptDate";
    private static final String KEY_NOTIFICATIONS_DATA = KEY_PREFIX + "NotificationsData";
    private static final String KEY_SUBSCRIPTIONS = KEY_PREFIX + "Subscriptions";
    private static final String KEY_SETUP_DATA = KEY_PREFIX + "SetupData";
    private static final String KEY_FEATURE = KEY_PREFIX + "Feature";
    private static final String KEY_TRACKER = KEY_PREFIX + "Tracker";
    private static final String KEY_TRACKER_LISTING_URLS = KEY_PREFIX + "TrackerListingUrls";

    // A declined push permission dialog, and the first one, come back after this many app opens.
    private static final int APP_OPENS_BETWEEN_PUSH_PERMISSION_DIALOGS = 7;
    // Without a system dark mode, automatic night mode follows the clock: dark from 20:00 to 6:00.
    private static final int NIGHT_START_HOUR = 20;
    private static final int NIGHT_END_HOUR = 6;

    private static final TimeZone SLOVAK_TIME_ZONE = TimeZone.getTimeZone("Europe/Bratislava");

    private Context mContext;
    private SharedPreferences mPrefs;
    private Gson mGson = new Gson();

    // Parsed once and kept, because callers read them on every row and every screen. Services
    // read and change them on their own threads, hence the synchronized accessors.
    private NotificationData mNotificationData;
    private SubscriptionsData mSubscriptionsData;
    private SetupData mSetupData;
    private Feature mFeature;
    private Tracker mTracker;
    private TrackerListingUrls mTrackerListingUrls;

    public SharedPrefsData(Context context) {
        // Runs while BaseApplication.getInstance() is still null, so nothing here may use it.
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //region versions and app opens

    /**
     * The version code stored by the last saveVersionCode, so during the start-up update steps
     * the one of the previous run. Null on a fresh install.
     */
    public Integer getPreviousVersionCode() {
        return mPrefs.contains(KEY_VERSION_CODE) ? mPrefs.getInt(KEY_VERSION_CODE, 0) : null;
    }

    public void saveVersionCode() {
        mPrefs.edit().putInt(KEY_VERSION_CODE, getCurrentVersionCode()).apply();
    }

    @SuppressWarnings("deprecation")
    private int getCurrentVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Remembers that the "what is new" screen was shown for this version.
     */
    public void saveNewVersionScreenShown() {
        mPrefs.edit().putInt(KEY_NEW_VERSION_SCREEN_SHOWN, getCurrentVersionCode()).apply();
    }

    public void increaseAppOpen() {
        mPrefs.edit().putInt(KEY_APP_OPENS, getAppOpensCount() + 1).apply();
    }

    public int getAppOpensCount() {
        return mPrefs.getInt(KEY_APP_OPENS, 0);
    }

    /**
     * Runs on every start after increaseAppOpen. The first start schedules the first push
     * permission dialog 7 opens ahead; later starts keep the stored open count.
     */
    public void increaseAppOpensCountForPushPermissionDialog() {
        if (getAppOpensCountForPushPermissionDialog() == null) {
            setAppOpensForPushPermissionDialog(getAppOpensCount() + APP_OPENS_BETWEEN_PUSH_PERMISSION_DIALOGS);
        }
    }

    /**
     * The app open count from which the push permission dialog may show, null when none is set.
     */
    public Integer getAppOpensCountForPushPermissionDialog() {
        return mPrefs.contains(KEY_APP_OPENS_FOR_PUSH_PERMISSION) ? mPrefs.getInt(KEY_APP_OPENS_FOR_PUSH_PERMISSION, 0) : null;
    }

    public void setAppOpensForPushPermissionDialog(int appOpens) {
        mPrefs.edit().putInt(KEY_APP_OPENS_FOR_PUSH_PERMISSION, appOpens).apply();
    }

    //endregion

    //region popups

    public boolean wasIntroNotificationsPopupShown() {
        return mPrefs.getBoolean(KEY_INTRO_NOTIFICATIONS_POPUP_SHOWN, false);
    }

    public void doNotShowIntroNotificationsPopup() {
        mPrefs.edit().putBoolean(KEY_INTRO_NOTIFICATIONS_POPUP_SHOWN, true).apply();
    }

    public boolean wasTurnOnNotificationsReminderPopupShown() {
        return mPrefs.getBoolean(KEY_NOTIFICATIONS_REMINDER_POPUP_SHOWN, false);
    }

    public void doNotShowTurnOnNotificationsReminderPopupShown() {
        mPrefs.edit().putBoolean(KEY_NOTIFICATIONS_REMINDER_POPUP_SHOWN, true).apply();
    }

    public void addNewAppStartWithDisabledNotificationsToCounter() {
        mPrefs.edit().putInt(KEY_APP_STARTS_WITH_DISABLED_NOTIFICATIONS, getAppStartCountWithDisabledNotifications() + 1).apply();
    }

    public void clearNewAppStartWithDisabledNotificationsCounter() {
        mPrefs.edit().putInt(KEY_APP_STARTS_WITH_DISABLED_NOTIFICATIONS, 0).apply();
    }

    public int getAppStartCountWithDisabledNotifications() {
        return mPrefs.getInt(KEY_APP_STARTS_WITH_DISABLED_NOTIFICATIONS, 0);
    }

    public boolean wasSportPickerShown() {
        return mPrefs.getBoolean(KEY_SPORT_PICKER_SHOWN, false);
    }

    public void doNotShowSportPicker() {
        mPrefs.edit().putBoolean(KEY_SPORT_PICKER_SHOWN, true).apply();
    }

    public boolean wasNotificationsPopupShown() {
        return mPrefs.getBoolean(KEY_NOTIFICATIONS_POPUP_SHOWN, false);
    }

    public void doNotShowNotificationsPopup() {
        mPrefs.edit().putBoolean(KEY_NOTIFICATIONS_POPUP_SHOWN, true).apply();
    }

    public boolean wasImportantNotificationsPopupShown() {
        return mPrefs.getBoolean(KEY_IMPORTANT_NOTIFICATIONS_POPUP_SHOWN, false);
    }

    public void doNotShowImportantNotificationsPopupPicker() {
        mPrefs.edit().putBoolean(KEY_IMPORTANT_NOTIFICATIONS_POPUP_SHOWN, true).apply();
    }

    public synchronized void addOnlyImportantScreenOpensDate(Date date) {
        List<Date> dates = getOnlyImportantScreenOpensDates();
        dates.add(date);
        List<Long> times = new ArrayList<>();
        for (Date openDate : dates) {
            times.add(openDate.getTime());
        }
        mPrefs.edit().putString(KEY_ONLY_IMPORTANT_SCREEN_OPENS, mGson.toJson(times)).apply();
    }

    /**
     * The dates stored by addOnlyImportantScreenOpensDate, oldest first.
     */
    public List<Date> getOnlyImportantScreenOpensDates() {
        List<Long> times = fromJson(KEY_ONLY_IMPORTANT_SCREEN_OPENS, new TypeToken<List<Long>>() {}.getType());
        List<Date> dates = new ArrayList<>();
        if (times != null) {
            for (Long time : times) {
                dates.add(new Date(time));
            }
        }
        return dates;
    }

    public boolean isOpenInZenriRixDialogShown() {
        return mPrefs.getBoolean(KEY_OPEN_IN_ZENRIRIX_DIALOG_SHOWN, false);
    }

    public void saveIsOpenInZenriRixDialogShown(boolean shown) {
        mPrefs.edit().putBoolean(KEY_OPEN_IN_ZENRIRIX_DIALOG_SHOWN, shown).apply();
    }

    public boolean isInstallZenriRixDialogShown() {
        return mPrefs.getBoolean(KEY_INSTALL_ZENRIRIX_DIALOG_SHOWN, false);
    }

    public void saveisInstallnZenriRixDialogShown(boolean shown) {
        mPrefs.edit().putBoolean(KEY_INSTALL_ZENRIRIX_DIALOG_SHOWN, shown).apply();
    }

    /**
     * How many times the login prompt was shown on a post detail.
     */
    public int getLastDetailLoginPromptCount() {
        return mPrefs.getInt(KEY_DETAIL_LOGIN_PROMPT_COUNT, 0);
    }

    public Date getLastDetailLoginPromptShowDate() {
        return mPrefs.contains(KEY_DETAIL_LOGIN_PROMPT_DATE) ? new Date(mPrefs.getLong(KEY_DETAIL_LOGIN_PROMPT_DATE, 0)) : null;
    }

    public void setDetailLoginPromptShown() {
        mPrefs.edit()
                .putInt(KEY_DETAIL_LOGIN_PROMPT_COUNT, getLastDetailLoginPromptCount() + 1)
                .putLong(KEY_DETAIL_LOGIN_PROMPT_DATE, new Date().getTime())
                .apply();
    }

    //endregion

    //region audio

    /**
     * Set by the update step for versions before audio; the intro screen clears it once shown.
     */
    public void setShowAudioIntro(boolean show) {
        mPrefs.edit().putBoolean(KEY_SHOW_AUDIO_INTRO, show).apply();
    }

    public boolean shouldShowAudioIntro() {
        return mPrefs.getBoolean(KEY_SHOW_AUDIO_INTRO, false);
    }

    public boolean isAudioScrollEnabled() {
        return mPrefs.getBoolean(KEY_AUDIO_SCROLL, true);
    }

    public void saveAudioScrollEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_AUDIO_SCROLL, enabled).apply();
    }

    /**
     * How many timeline rows from the start a new audio queue may take, from the setup.
     */
    public int getAudioQueCount() {
        return getSetupData().getAudioQueueCount();
    }

    public PlaybackSpeed getPlaybackSpeed() {
        String name = mPrefs.getString(KEY_PLAYBACK_SPEED, null);
        return name == null ? PlaybackSpeed.ONE : PlaybackSpeed.valueOf(name);
    }

    public void setPlaybackSpeed(PlaybackSpeed playbackSpeed) {
        mPrefs.edit().putString(KEY_PLAYBACK_SPEED, playbackSpeed.name()).apply();
    }

    //endregion

    //region night mode

    public boolean isNightModeActive() {
        return mPrefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    /**
     * Without a stored choice, automatic is the default where the system has a dark mode, as the
     * update step in BaseApplication sets it for older installs.
     */
    public boolean isNightModeAutomatic() {
        if (!mPrefs.contains(KEY_NIGHT_MODE_AUTOMATIC)) {
            return BaseApplication.getInstance().isSystemWithDarkMode();
        }
        return mPrefs.getBoolean(KEY_NIGHT_MODE_AUTOMATIC, false);
    }

    public void saveNightMode(boolean active) {
        mPrefs.edit().putBoolean(KEY_NIGHT_MODE, active).apply();
    }

    public void saveNightModeAutomatic(boolean automatic) {
        mPrefs.edit().putBoolean(KEY_NIGHT_MODE_AUTOMATIC, automatic).apply();
    }

    /**
     * In automatic mode, stores the night mode the system (its dark theme setting) or, without a
     * system dark mode, the clock asks for. Does nothing otherwise.
     */
    public void changeNightModeIfAutomatic(Context context) {
        if (!isNightModeAutomatic()) {
            return;
        }
        boolean night;
        if (BaseApplication.getInstance().isSystemWithDarkMode()) {
            int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            night = uiMode == Configuration.UI_MODE_NIGHT_YES;
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            night = hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR;
        }
        saveNightMode(night);
    }

    //endregion

    //region settings

    /**
     * Developer mode is on for the devices whose id the stored setup lists.
     */
    public boolean isDeveloperMode() {
        return getSetupData().getDeveloperDeviceIds().contains(BaseApplication.getInstance().getAndroidDeviceId());
    }

    public String getTestPostId() {
        return getSetupData().getTestPostId();
    }

    /**
     * Off by default: the main and important timelines leave out the excludable (sport)
     * categories of the setup until the reader turns this on.
     */
    public boolean isAlsoSportNewsActive() {
        return mPrefs.getBoolean(KEY_ALSO_SPORT_NEWS, false);
    }

    public void saveAlsoSportNews(boolean active) {
        mPrefs.edit().putBoolean(KEY_ALSO_SPORT_NEWS, active).apply();
    }

    public boolean isOpenLinksExternallyActive() {
        return mPrefs.getBoolean(KEY_OPEN_LINKS_EXTERNALLY, false);
    }

    public void saveOpenLinksExternally(boolean active) {
        mPrefs.edit().putBoolean(KEY_OPEN_LINKS_EXTERNALLY, active).apply();
    }

    public boolean isOpenInZenriRixActive() {
        return mPrefs.getBoolean(KEY_OPEN_IN_ZENRIRIX, false);
    }

    public void saveOpenInZenriRix(boolean active) {
        mPrefs.edit().putBoolean(KEY_OPEN_IN_ZENRIRIX, active).apply();
    }

    /**
     * True when the device's time zone keeps other clocks than Slovakia (zones with the same
     * rules, e.g. Prague, count as Slovak).
     */
    public boolean isNotSlovakTimeZoneSet() {
        return !TimeZone.getDefault().hasSameRules(SLOVAK_TIME_ZONE);
    }

    /**
     * Whether times are shown in Slovak time rather than the device's; off by default.
     */
    public boolean isUsingSlovakTimeZone() {
        return mPrefs.getBoolean(KEY_SLOVAK_TIME_ZONE, false);
    }

    /**
     * Flips the setting; the drawer calls it from its switch's change listener.
     */
    public void saveUsingSlovakTimeZone() {
        mPrefs.edit().putBoolean(KEY_SLOVAK_TIME_ZONE, !isUsingSlovakTimeZone()).apply();
    }

    public TimeZone getTimeZoneForDates() {
        return isUsingSlovakTimeZone() ? SLOVAK_TIME_ZONE : TimeZone.getDefault();
    }

    public int getFontSize() {
        return mPrefs.getInt(KEY_FONT_SIZE, FontSizeActivity.FONT_SIZE_DEFAULT);
    }

    public void saveFontSize(int fontSize) {
        mPrefs.edit().putInt(KEY_FONT_SIZE, fontSize).apply();
    }

    public synchronized void addVisitedLink(String url) {
        Set<String> links = new HashSet<>(mPrefs.getStringSet(KEY_VISITED_LINKS, new HashSet<String>()));
        links.add(url);
        mPrefs.edit().putStringSet(KEY_VISITED_LINKS, links).apply();
    }

    public boolean isLinkVisited(String url) {
        return mPrefs.getStringSet(KEY_VISITED_LINKS, new HashSet<String>()).contains(url);
    }

    //endregion

    //region followed topics history and sync timestamps

    /**
     * Topics the reader followed, including those unfollowed without deleting, so that "my
     * topics" can still offer them.
     */
    public Set<String> getHistoricalFollowedTopics() {
        return new HashSet<>(mPrefs.getStringSet(KEY_FOLLOWED_TOPICS_HISTORY, new HashSet<String>()));
    }

    public synchronized void addFollowedTopicToHistory(String topicId) {
        Set<String> topics = getHistoricalFollowedTopics();
        topics.add(topicId);
        mPrefs.edit().putStringSet(KEY_FOLLOWED_TOPICS_HISTORY, topics).apply();
    }

    public synchronized void deleteFollowedTopicFromHistory(String topicId) {
        Set<String> topics = getHistoricalFollowedTopics();
        topics.remove(topicId);
        mPrefs.edit().putStringSet(KEY_FOLLOWED_TOPICS_HISTORY, topics).apply();
    }

    public void replaceFollowedTopicsHistory(Collection<String> topicIds) {
        mPrefs.edit().putStringSet(KEY_FOLLOWED_TOPICS_HISTORY, new HashSet<>(topicIds)).apply();
    }

    /**
     * True when the removal of topics that no longer exist never ran or last ran at least
     * TOPIC_INVALID_REMOVE_INTERVAL_IN_DAYS ago.
     */
    public boolean shouldLaunchSyncUnextistingTopicsRemove() {
        if (!mPrefs.contains(KEY_UNEXISTING_TOPICS_REMOVE_TIMESTAMP)) {
            return true;
        }
        long elapsed = new Date().getTime() - mPrefs.getLong(KEY_UNEXISTING_TOPICS_REMOVE_TIMESTAMP, 0);
        return TimeUnit.MILLISECONDS.toDays(elapsed) >= TopicFollowsSyncService.TOPIC_INVALID_REMOVE_INTERVAL_IN_DAYS;
    }

    public void setSyncUnextistingTopicsRemoveTimestamp(long timestamp) {
        mPrefs.edit().putLong(KEY_UNEXISTING_TOPICS_REMOVE_TIMESTAMP, timestamp).apply();
    }

    public Date getLastSuccessSubscriptionLoad() {
        return mPrefs.contains(KEY_LAST_SUCCESS_SUBSCRIPTION_LOAD) ? new Date(mPrefs.getLong(KEY_LAST_SUCCESS_SUBSCRIPTION_LOAD, 0)) : null;
    }

    /**
     * Set by SubscriptionsService after the subscriptions were loaded.
     */
    public void setLastSuccessSubscriptionLoad(Date date) {
        mPrefs.edit().putLong(KEY_LAST_SUCCESS_SUBSCRIPTION_LOAD, date.getTime()).apply();
    }

    /**
     * On login: the next resume loads the new user's subscriptions and the next sync checks the
     * topics again.
     */
    public void clearSyncTimestamps() {
        mPrefs.edit()
                .remove(KEY_UNEXISTING_TOPICS_REMOVE_TIMESTAMP)
                .remove(KEY_LAST_SUCCESS_SUBSCRIPTION_LOAD)
                .apply();
    }

    //endregion

    //region stored objects

    /**
     * The reader's notification settings (categories, followed topics and their levels); a new
     * empty one before anything was stored.
     */
    public synchronized NotificationData getNotificationsData() {
        if (mNotificationData == null) {
            mNotificationData = fromJson(KEY_NOTIFICATIONS_DATA, NotificationData.class);
            if (mNotificationData == null) {
                mNotificationData = new NotificationData();
            }
        }
        return mNotificationData;
    }

    /**
     * Called by NotificationData after each change, so the change survives a restart.
     */
    public synchronized void saveNotificationsData(NotificationData notificationData) {
        mNotificationData = notificationData;
        mPrefs.edit().putString(KEY_NOTIFICATIONS_DATA, mGson.toJson(notificationData)).apply();
    }

    public synchronized SubscriptionsData getSubscriptionsData() {
        if (mSubscriptionsData == null) {
            mSubscriptionsData = new SubscriptionsData(this);
        }
        return mSubscriptionsData;
    }

    ArrayList<Subscription> loadSubscriptions(Type type) {
        return fromJson(KEY_SUBSCRIPTIONS, type);
    }

    void saveSubscriptions(ArrayList<Subscription> subscriptions) {
        mPrefs.edit().putString(KEY_SUBSCRIPTIONS, mGson.toJson(subscriptions)).apply();
    }

    /**
     * The parts of the setup that are no Realm data; stored by SetupService.
     */
    public synchronized SetupData getSetupData() {
        if (mSetupData == null) {
            mSetupData = fromJson(KEY_SETUP_DATA, SetupData.class);
            if (mSetupData == null) {
                mSetupData = new SetupData();
            }
        }
        return mSetupData;
    }

    public synchronized void saveSetupData(SetupData setupData) {
        mSetupData = setupData;
        mPrefs.edit().putString(KEY_SETUP_DATA, mGson.toJson(setupData)).apply();
    }

    /**
     * The feature banner of the setup; without one an empty feature, which never shows.
     */
    public synchronized Feature getFeature() {
        if (mFeature == null) {
            mFeature = fromJson(KEY_FEATURE, Feature.class);
            if (mFeature == null) {
                mFeature = new Feature();
            }
        }
        return mFeature;
    }

    public synchronized void saveFeature(Feature feature) {
        mFeature = feature == null ? new Feature() : feature;
        mPrefs.edit().putString(KEY_FEATURE, mGson.toJson(mFeature)).apply();
    }

    /**
     * The reading statistics tracker of the setup; without one nothing is sent.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = fromJson(KEY_TRACKER, Tracker.class);
            if (mTracker == null) {
                mTracker = new Tracker();
            }
        }
        return mTracker;
    }

    public synchronized void saveTracker(Tracker tracker) {
        mTracker = tracker == null ? new Tracker() : tracker;
        mPrefs.edit().putString(KEY_TRACKER, mGson.toJson(mTracker)).apply();
    }

    public synchronized TrackerListingUrls getTrackerListingUrls() {
        if (mTrackerListingUrls == null) {
            mTrackerListingUrls = fromJson(KEY_TRACKER_LISTING_URLS, TrackerListingUrls.class);
            if (mTrackerListingUrls == null) {
                mTrackerListingUrls = new TrackerListingUrls();
            }
        }
        return mTrackerListingUrls;
    }

    public synchronized void saveTrackerListingUrls(TrackerListingUrls trackerListingUrls) {
        mTrackerListingUrls = trackerListingUrls == null ? new TrackerListingUrls() : trackerListingUrls;
        mPrefs.edit().putString(KEY_TRACKER_LISTING_URLS, mGson.toJson(mTrackerListingUrls)).apply();
    }

    /**
     * The most topics OneSignal keeps for one device, from the setup.
     */
    public int getNotifLimit() {
        return getSetupData().getNotifLimit();
    }

    private <T> T fromJson(String key, Type type) {
        String json = mPrefs.getString(key, null);
        return json == null ? null : mGson.fromJson(json, type);
    }

    //endregion
}
