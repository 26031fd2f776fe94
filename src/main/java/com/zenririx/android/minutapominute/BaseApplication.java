/*
 * Sets up the process-wide application object: it starts the push, analytics and Realm libraries,
 * builds the shared helper objects, and exposes them through a static instance and getters.
 * onCreate runs a fixed sequence: library setup, helper construction, Realm configuration with
 * schema migration, cleanup of deleted assets, upgrade steps gated on the stored previous version
 * code, locale and connectivity setup, and start counters. It then closes leftover beam sessions
 * and starts a new one. The beam session id and last-use date live here; after 15 idle minutes
 * unsynced sessions are closed and handed to BeamSyncService.
 */
package com.zenririx.android.minutapominute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.audio.AudioManager;
import com.zenririx.android.minutapominute.data.AdData;
import com.zenririx.android.minutapominute.data.AppData;
import com.zenririx.android.minutapominute.data.ColoringUtils;
import com.zenririx.android.minutapominute.data.FirebaseTracker;
import com.zenririx.android.minutapominute.data.GoogleLoginManager;
import com.zenririx.android.minutapominute.data.PaddingData;
import com.zenririx.android.minutapominute.data.RestAdapters;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.data.SubscriptionsData;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.onesignal.OneSignalNotificationOpener;
import com.zenririx.android.minutapominute.services.BeamSyncService;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate only after every helper has been constructed, so getInstance() returns
     * null before that point.
     */
    private static BaseApplication instance;

    /**
     * Build version codes compared with the stored previous version code: an upgrade from a build
     * below one of these runs the matching update step in onCreate.
     */
    private static final int VERSION_CODE_FONT_SIZE = 47;
    private static final int VERSION_CODE_DARK_MODE = 53;
    private static final int VERSION_CODE_REALM = 69;
    private static final int VERSION_CODE_TOPIC_SYNC = 2100;
    private static final int VERSION_CODE_AUDIO = 2200;
    private static final int VERSION_CODE_FIX_FOR_IMPORANT_NOTIF = 2260;

    /**
     * Realm schema versions; the migration steps from each version to the next, and
     * SCHEMA_VERSION_SEVEN is the version declared in the Realm configuration.
     */
    private static final int SCHEMA_VERSION_ONE = 1;
    private static final int SCHEMA_VERSION_TWO = 2;
    private static final int SCHEMA_VERSION_THREE = 3;
    private static final int SCHEMA_VERSION_FOUR = 4;
    private static final int SCHEMA_VERSION_FIVE = 5;
    private static final int SCHEMA_VERSION_SIX = 6;
    private static final int SCHEMA_VERSION_SEVEN = 7;


    private SharedPrefsData mSharedPrefsData;
    private RestAdapters mRestAdapters;
    private FirebaseTracker mFirebaseTracker;
    private AppData mAppData;
    private PaddingData mPaddingData;
    private AdData mAdData;
    private GoogleLoginManager mGoogleLoginManager;
    private AudioManager mAudioManager;
    private ColoringUtils mColoringUtils;
    /**
     * Created by setupNetworkChangeReceiver; it remembers the last connectivity state so listeners
     * are told only about changes.
     */
    public BroadcastReceiver mNetworkChangeReceiver;
    /**
     * Last time the beam session was used; updateBeamSessionIfNeeded compares it with now to
     * decide whether the session has expired.
     */
    private Date mBeamSessionLastDate;
    /**
     * Random UUID identifying the current app-level beam session, replaced each time
     * createBeamSession runs.
     */
    private String mBeamSessionId;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Push and Facebook SDKs are initialized before any helper object is built.
        setupLibraries();


        mSharedPrefsData = new SharedPrefsData(this);
        mRestAdapters = new RestAdapters(this);
        mFirebaseTracker = new FirebaseTracker(this);
        mAppData = new AppData(this);
        mPaddingData = new PaddingData(this);
        mAdData = new AdData(this);
        mColoringUtils = new ColoringUtils(this);
        mGoogleLoginManager = new GoogleLoginManager(this);
        mAudioManager = new AudioManager(this);
        // Tablet mode is resolved once from the resource qualifier and cached in AppData for
        // isRunningOnTablet.
        getAppData().mIsRunningOnTablet = resolveIfActiveDeviceModeIsTablet(this);

        // getInstance() returns null until this line, so nothing constructed above can reach the
        // application through it.
        instance = this;


        // The default Realm configuration, and with it the migration, must be in place before
        // updateRealmData opens the default instance.
        setupDefaultRealmConfiguration();

        updateRealmData();

        if (getInstance().getSharedPrefsData().isDeveloperMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Each update step reads the stored previous version code and does nothing when it is
        // null; all of them run before the current version code is saved.
        updateAutomaticDarkModeFromPreviousVersionIfNeeded();
        updateFromBeforeRealmVersion();
        updateBeforeTopicSyncVersion();
        updateBeforeAudio();
        updateBeforeAudioFix();

        getSharedPrefsData().saveVersionCode();

        setSlovalLocale();

        setupNetworkChangeReceiver();


        getInstance().getSharedPrefsData().increaseAppOpen();
        updateAppStartWithoutFollowingCategoriesCounter();
        getInstance().getSharedPrefsData().increaseAppOpensCountForPushPermissionDialog();
        // Startup passes true, so every stored article session is synced and interrupted audio
        // sessions get an interrupted event, before a fresh beam session id is created.
        createBeamEventOfUnSyncedSessions(true);

        createBeamSession();
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        // Installs secondary dex files as soon as the base context is attached, before onCreate
        // runs.
        MultiDex.install(this);
    }

    private static boolean resolveIfActiveDeviceModeIsTablet(Context context) {
        // Reads a boolean resource, so the answer follows the resource qualifiers of the current
        // device configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isUserLoggedIn() {
        return getAppData().isUserLoggedIn();
    }

    public DennikUser getLoggedUser() {
        return getAppData().getLoggedUser();
    }

    public SharedPrefsData getSharedPrefsData() {
        return mSharedPrefsData;
    }

    public RestAdapters getRestAdapters() {
        return mRestAdapters;
    }

    public FirebaseTracker getAnalyticsTrackers() {
        return mFirebaseTracker;
    }

    public AppData getAppData() {
        return mAppData;
    }

    public PaddingData getPaddingData() {
        return mPaddingData;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public GoogleLoginManager getGoogleLoginManager() {
        return mGoogleLoginManager;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public ColoringUtils getColoringUtils() {
        return mColoringUtils;
    }

    /**
     * Sticky posting keeps the latest event of this type on the default EventBus, so subscribers
     * that register later still receive it.
     */
    public static void postOnMain(Object object) {
        EventBus.getDefault().postSticky(object);
    }

    private void setupDefaultRealmConfiguration() {
        // Steps run in order and each step advances version, so a database at any older version
        // walks through every later step. Example: oldVersion 3 adds lastPublishedAt, then creates
        // BeamArticleSession, BeamSync and Audio, then adds beamListingSessionId, then creates
        // BeamListingSession and Post.imageShareJson.
        RealmMigration migration = new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                // DynamicRealm exposes an editable schema
                RealmSchema schema = realm.getSchema();
                long version = oldVersion;

                // Migrate to version 2: add ordering and parent category fields
                if (version == SCHEMA_VERSION_ONE) {
                    schema.get("AuthorTagCategory")
                            .addField("recommendedOrder", Integer.class);
                    schema.get("AuthorTagCategory")
                            .addField("trendingOrder", Integer.class);
                    schema.get("AuthorTagCategory")
                            .addField("parentCategory", String.class);
                    version++;
                }

                // Migrate to version 3: add liveOrder and appUrl
                if (version == SCHEMA_VERSION_TWO) {
                    schema.get("AuthorTagCategory")
                            .addField("liveOrder", Integer.class);
                    schema.get("AuthorTagCategory")
                            .addField("appUrl", String.class);
                    version++;
                }

                if (version == SCHEMA_VERSION_THREE) {
                    schema.get("AuthorTagCategory")
                            .addField("lastPublishedAt", Long.class);
                    version++;
                }

                // Creates the beam and audio tables and links Post to its Audio files through a
                // list field.
                if (version == SCHEMA_VERSION_FOUR) {

                    schema.create("BeamArticleSession")
                            .addField("id", String.class).addPrimaryKey("id")
                            .addField("appSessionId", String.class)
                            .addField("postId", String.class)
                            .addField("timeSpent", int.class)
                            .addField("articleRatio", Float.class)
                            .addField("pageRatio", Float.class)
                            .addField("openedFromNotification", boolean.class)
                            .addField("referer", String.class)
                            .addField("url", String.class)
                            .addField("userId", String.class)
                            .addField("ip", String.class)
                            .addField("subscriber", boolean.class)
                            .addField("commaSeparatedSubscriptionIds", String.class)
                            .addField("numberOfUsages", int.class)
                            .addField("syncTimeSpent", boolean.class)
                            .addField("createdAt", Long.class)
                            .addField("audioListenedLength", Double.class)
                            .addField("audioId", String.class);

                    schema.create("BeamSync")
                            .addField("id", String.class).addPrimaryKey("id")
                            .addField("json", String.class)
                            .addField("syncState", int.class)
                            .addField("createdAt", Long.class);

                    schema.create("Audio")
                            .addField("id", String.class).addPrimaryKey("id")
                            .addField("url", String.class)
                            .addField("size", Integer.class)
                            .addField("duration", Integer.class)
                            .addField("lock", Integer.class)
                            .addField("name", String.class)
                            .addField("voice", String.class)
                            .addField("settingsJson", String.class);

                    schema.get("Post").addRealmListField("audioFiles", schema.get("Audio"));

                    version++;

                }


                if (version == SCHEMA_VERSION_FIVE) {
                    final RealmObjectSchema articleBeamSessionSchema = schema.get("BeamArticleSession");
                    // The field is added only if absent, so the step also works on a schema that
                    // already has it.
                    if (!articleBeamSessionSchema.hasField("beamListingSessionId")) {
                        articleBeamSessionSchema.addField("beamListingSessionId", String.class);
                    }
                    version++;
                }

                if (version == SCHEMA_VERSION_SIX) {
                    schema.create("BeamListingSession")
                            .addField("id", String.class).addPrimaryKey("id")
                            .addField("listingUrl", String.class)
                            .addField("referer", String.class)
                            .addField("lastSessionId", String.class)
                            .addField("timeSpent", Integer.class);

                    schema.get("Post").addField("imageShareJson", String.class);
                }

            }
        };

        // Realm must be initialized with a context before any configuration is built or set as
        // default.
        Realm.init(this);

        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("mpm.realm")
                .schemaVersion(SCHEMA_VERSION_SEVEN)
                .migration(migration)
                .build();
        Realm.setDefaultConfiguration(config);
    }

    private void setupNetworkChangeReceiver() {
        mNetworkChangeReceiver = new BroadcastReceiver() {

            // Seeded with the state at creation so the first broadcast only triggers callbacks if
            // connectivity actually changed.
            private Boolean lastStateWasConnected = NetworkingUtils.isConnected(BaseApplication.this);

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the legacy connectivity-change action is handled; other actions reach no
                // branch.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                    NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        // A transition from disconnected to connected tells a BaseActivity context
                        // it is online, and a MainActivity context also triggers
                        // SetupService.loadIfNeeded.
                        if (!lastStateWasConnected || lastStateWasConnected == null) {

                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).onNetworkConnected(true);
                            }

                            if (context instanceof MainActivity) {
                                SetupService.loadIfNeeded(BaseApplication.this);
                            }

                            lastStateWasConnected = true;
                        }
                    } else if (lastStateWasConnected || lastStateWasConnected == null) {

                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).onNetworkConnected(false);
                        }

                        lastStateWasConnected = false;
                    }
                }
            }
        };
    }

    private void setSlovalLocale() {
        // The app's own configuration is updated for every available locale whose language is
        // "sk".
        Configuration config = new Configuration(getResources().getConfiguration());
        final Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            if (locale.getLanguage().equals("sk")) {
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        }
    }

    private void setupLibraries() {
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getResources().getString(R.string.onesignal_app_id));
        OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpener(this));

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void updateAppStartWithoutFollowingCategoriesCounter() {
        // Counts app starts while the user follows no notification categories, and resets the
        // count as soon as any category is followed.
        if (!getSharedPrefsData().getNotificationsData().hasCategories()) {
            getSharedPrefsData().addNewAppStartWithDisabledNotificationsToCounter();
        } else {
            getSharedPrefsData().clearNewAppStartWithDisabledNotificationsCounter();
        }
    }

    private void updateAutomaticDarkModeFromPreviousVersionIfNeeded() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();

        // Only upgrades from builds below VERSION_CODE_DARK_MODE reach this; the old flag is read
        // from the legacy "SharedPreferences" file, and a true value is left untouched.
        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_DARK_MODE) {
            SharedPreferences prefs = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            boolean isAutomaticNightModeSetForSystemsWithNightMode = prefs.getBoolean("SharedPreferences_NightModeAutomatic", false);

            // An unset flag becomes automatic night mode on systems that have a dark mode and is
            // explicitly stored as off elsewhere.
            if (isSystemWithDarkMode()) {
                // enable automatic night mode on systems with dark mode if it was not set before
                if (!isAutomaticNightModeSetForSystemsWithNightMode) {
                    getSharedPrefsData().saveNightModeAutomatic(true);
                }
            } else {
                // save default
                if (!isAutomaticNightModeSetForSystemsWithNightMode) {
                    getSharedPrefsData().saveNightModeAutomatic(false);
                }
            }
        }
    }

    public boolean isSystemWithDarkMode() {
        // On API 28 with the property read by isXiaomiMiUi set, dark mode exists only when the
        // incremental build string starts with "V11"; otherwise it requires API 29 or higher.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isXiaomiMiUi()) {
            return Build.VERSION.INCREMENTAL.startsWith("V11");
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isXiaomiMiUi() {
        // TextUtils.isEmpty is true for both null and "", so a failed or empty property read
        // counts as false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Runs the getprop shell command and returns the first line of its output; an IOException
     * gives null, and an empty output also gives null because readLine returns null at end of
     * stream.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    private void updateFromBeforeRealmVersion() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();

        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_REALM) {
            if (getInstance().isUserLoggedIn()) {
                // Clears the stored bookmark load timestamp for a logged-in user upgrading from a
                // build below VERSION_CODE_REALM.
                getInstance().getAppData().getLoggedUser().setLastBookmarksLoadTimestamp(null, this);
            }
        }
    }

    private void updateBeforeTopicSyncVersion() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();

        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_TOPIC_SYNC) {
            if (getInstance().isUserLoggedIn()) {
                // Clears the first topic-follow sync flag for a logged-in user upgrading from a
                // build below VERSION_CODE_TOPIC_SYNC.
                getInstance().getAppData().getLoggedUser().clearFirstTopicFollowSyncDone(this);
            }
        }
    }

    private void updateBeforeAudio() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();

        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_AUDIO) {
            // Any upgrade from a build below VERSION_CODE_AUDIO shows the audio intro again.
            getInstance().getSharedPrefsData().setShowAudioIntro(true);
        }
    }

    private void updateBeforeAudioFix() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();

        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_FIX_FOR_IMPORANT_NOTIF) {
            // Applies only when the intro notifications popup was never shown: users already
            // following categories get both the intro and the reminder popups suppressed, others
            // get their disabled-notifications start counter reset.
            if (!getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown()) {
                if (getInstance().getSharedPrefsData().getNotificationsData().hasCategories()) {
                    getInstance().getSharedPrefsData().doNotShowIntroNotificationsPopup();
                    getInstance().getSharedPrefsData().doNotShowTurnOnNotificationsReminderPopupShown();

                } else {
                    getInstance().getSharedPrefsData().clearNewAppStartWithDisabledNotificationsCounter();
                }
            }
        }
    }

    private void updateRealmData() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<Asset> assetsToDelete = Asset.getAssetsToDelete(realm);

        // All marked assets are removed in one transaction; each file is deleted from the files
        // directory and the row is deleted even if the file was already gone.
        if (!assetsToDelete.isEmpty()) {
            realm.beginTransaction();

            for (Asset assetToDelete : assetsToDelete) {
                String fileName = assetToDelete.getFileName();

                File fileToDelete = new File(getFilesDir().getAbsolutePath() + "/" + fileName);
                fileToDelete.delete();

                assetToDelete.deleteFromRealm();
            }

            realm.commitTransaction();
        }

        realm.close();
    }

    public File getImagesFolder() {
        String cacheDir = getCacheDir().getAbsolutePath();
        // Images are kept in a post_images subfolder of the cache directory, created on first
        // request.
        File imagesFolder = new File(cacheDir + "/post_images");
        if (!imagesFolder.exists()) {
            imagesFolder.mkdir();
        }

        return imagesFolder;
    }

    public int getFullWidthImageSize() {
        // Uses the system display width in pixels minus the default padding on both sides.
        // Example: a 1080 px screen with 32 px padding gives 1080 - 64 = 1016.
        int screenSizeInPx = Resources.getSystem().getDisplayMetrics().widthPixels;
        // subtract padding from screen size
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.default_padding);
        screenSizeInPx -= paddingSize * 2;

        return screenSizeInPx;
    }

    public boolean isDarkModeActive() {
        return getSharedPrefsData().isNightModeActive();
    }

    public void checkTokenIfNeeded() {
        DennikUser.checkTokenFromWebCookiesIfNeeded(this);
    }

    public void logoutUserIfNoCookieToken(String cookie) {
        DennikUser.logoutUserIfNoCookieToken(this, cookie);
    }

    public SubscriptionsData getSubscriptionsData() {
        return getSharedPrefsData().getSubscriptionsData();
    }

    public boolean isRunningOnTablet() {
        return getAppData().mIsRunningOnTablet;
    }

    public void showNotificationPermissionDialog(Context context) {
        // If the user declines, a dialog explains that notifications are disabled; its positive
        // button opens the system notification settings for this app's package.
        OneSignal.promptForPushNotifications(false, new OneSignal.PromptForPushNotificationPermissionResponseHandler() {
            @Override
            public void response(boolean accepted) {
                if (!accepted) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.notification_permission_disabled_title)
                            .titleColor(context.getResources().getColor(android.R.color.black))
                            .contentColor(context.getResources().getColor(R.color.color_black_60_opacity))
                            .content(R.string.notification_permission_disabled_message)
                            .cancelable(true)
                            .positiveText(R.string.notification_permission_disabled_button_positive)
                            .negativeText(R.string.notification_permission_disabled_button_negative)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                                    context.startActivity(intent);
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
    }


    /**
     * Starts a new app-level beam session; callers are expected to have closed the previous one
     * first, as updateBeamSessionIfNeeded does.
     */
    public void createBeamSession() {
        mBeamSessionId = UUID.randomUUID().toString();
        mBeamSessionLastDate = new Date();
    }

    public void updateBeamSessionLastUseDate() {
        mBeamSessionLastDate = new Date();
    }

    public void updateBeamSessionIfNeeded() {
        Date currentDate = new Date();
        long differenceInMillis = currentDate.getTime() - mBeamSessionLastDate.getTime();
        // toMinutes truncates, so 14 minutes 59 seconds gives 14 and keeps the session, while 15
        // minutes gives 15 and renews it.
        int minutes = Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(differenceInMillis)).intValue();

        // a beam session expires after 15 minutes of inactivity
        if (minutes < 0 || minutes >= 15) {
            // Passes false so a session still used by playing audio is not synced.
            createBeamEventOfUnSyncedSessions(false);
            createBeamSession();
        }
    }

    private void createBeamEventOfUnSyncedSessions(boolean forceSyncAll) {
        FirebaseCrashlytics.getInstance().log("createBeamEventOfUnSyncedSessions closeAudioSession: " + forceSyncAll);
        Realm realm = Realm.getDefaultInstance();
        // Reset for every session at the start of the loop; only the session matching the audio
        // manager's beam session id can be excluded.
        boolean isAffectedBySync = true;

        try {

            for (final BeamArticleSession beamSession : BeamArticleSession.getAllSessions(realm)) {
                isAffectedBySync = true;

                // Without forceSyncAll, the session shared with the audio manager is skipped while
                // audio plays; if audio has stopped, the manager drops its session id and the
                // session is synced. With forceSyncAll, audio sessions first get an interrupted
                // event.
                if (!forceSyncAll) {
                    if (Objects.equals(beamSession.getId(), BaseApplication.getInstance().getAudioManager().getBeamSessionId())) {
                        if (BaseApplication.getInstance().getAudioManager().isPlayingAudio()) {
                            isAffectedBySync = false;
                        } else {
                            BaseApplication.getInstance().getAudioManager().clearBeamSessionId();
                        }
                    }
                } else if (beamSession.isAudioSession()){
                    BeamAudioJson.createInterruptedEvent(beamSession.getId());
                }

                // Each article session is handled in its own transaction, opened even when the
                // session is skipped.
                realm.beginTransaction();
                if (isAffectedBySync) {
                    beamSession.syncSession(false);
                }
                realm.commitTransaction();
            }

            // Listing sessions are finished unconditionally after the article sessions.
            for (final BeamListingSession beamSession : BeamListingSession.getAllSessions(realm)) {
                beamSession.finishSession(realm);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        realm.close();

        // Sync is attempted even after a failure, so sessions already synced above are still sent.
        syncBeam();
    }

    public String getBeamSessionId() {
        return mBeamSessionId;
    }

    public void syncBeam() {
        // Sends beam events only when a network is connected and the stored tracker settings allow
        // beam events.
        if (NetworkingUtils.isConnected(this) && BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldSendBeamEvents()) {
            BeamSyncService.syncBeam(this);
        }
    }

    public String getAndroidDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads a hidden AccessibilityManager method through reflection; a null context or manager, a
     * missing method, a failed call or a non-Boolean result all give false.
     */
    public static boolean isHighContrastTextEnabled(Context context) {
        boolean result = false;

        if (context != null) {
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

            Method method = null;

            if (accessibilityManager != null) {
                try {
                    method = accessibilityManager.getClass().getMethod("isHighTextContrastEnabled");
                } catch (NoSuchMethodException ex) {
                    Log.i("FAIL", "isHighTextContrastEnabled not found in AccessibilityManager");
                }
            }

            if (method != null) {
                try {
                    Object retobj = method.invoke(accessibilityManager);
                    if (retobj instanceof Boolean) {
                        result = (Boolean)retobj;
                    }
                } catch (Exception ex) {
                    Log.i("fail", "isHighTextContrastEnabled invoked with an exception" + ex.getMessage());
                }
            }
        }

        return result;
    }
}
