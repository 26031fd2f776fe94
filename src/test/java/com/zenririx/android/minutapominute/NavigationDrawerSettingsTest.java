/*
 * Robolectric tests of the navigation drawer's settings and links on the home screen: font size,
 * night mode, the sport and other switches, playback speed, the time-zone option, the outside
 * links and the developer section. Each setting is changed through its drawer row or dialog. It is
 * then checked in the stored preferences, on the first timeline row, or after a restart, which
 * calls the application's onCreate again and starts a new home screen. Other installed apps are
 * faked through the package manager's shadow, so rows that depend on them can be checked both with
 * and without the app.
 */
package com.zenririx.android.minutapominute;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.ui.*;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;
import com.zenririx.android.minutapominute.utils.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerSettingsTest {

    @Rule
    public AppRule app = new AppRule();

    private static SharedPrefsData prefs() {
        return BaseApplication.getInstance().getSharedPrefsData();
    }

    /** A view of the home timeline's first post row (the list's first row is the header). */
    private static TextView firstRow(MainActivity home, int id) {
        // A short idle lets the list lay out its rows before child 1 is read, since child 0 is the
        // header.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return ((StickyListHeadersListView) home.findViewById(android.R.id.list)).getWrappedList().getChildAt(1).findViewById(id);
    }

    private static boolean checked(MainActivity home, int id) {
        return ((Checkable) home.findViewById(id)).isChecked();
    }

    private static void pick(MainActivity home, int row, int index) {
        tap(home.findViewById(row));
        // The dialog lays out its rows, as a user sees it.
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The choice is set on the dialog and confirmed with its positive button, which saves it
        // as a user's pick would.
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A new start of the app and its home screen. */
    private MainActivity restart() {
        BaseApplication.getInstance().onCreate();
        return app.start(MainActivity.class);
    }

    private static boolean shows(MainActivity home, String postId) {
        StickyListHeadersListView list = home.findViewById(android.R.id.list);
        // Searches the adapter's data, so posts that are off screen count too.
        return ((TimelineAdapter) list.getAdapter()).listData.stream().anyMatch(post -> postId.equals(post.itemId));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(info);
    }

    @Test
    public void fontSizeSavesEachStepWithinItsBoundsAndTheTimelineUsesIt() {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_fontSize));
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The font screen is started for a result with request code 314; the test builds that
        // screen from the same intent.
        assertEquals(314, request.requestCode);
        FontSizeActivity screen = app.start(FontSizeActivity.class, request.intent);
        SeekBar slider = screen.findViewById(R.id.font_size_bottom_bar_seekbar);

        // The size is progress plus 10, kept between 10 and 30: progress past the maximum gives
        // 30, 0 gives 10, the reset gives 19 at progress 9, and progress 15 gives 25.
        slider.setProgress(slider.getMax() + 5);
        assertEquals(30, prefs().getFontSize());
        slider.setProgress(0);
        assertEquals(10, prefs().getFontSize());
        assertEquals(10f, ((TextView) screen.findViewById(R.id.font_size_mpm_one).findViewById(R.id.mpm_text)).getTextSize(), 0.01);
        tap(screen.findViewById(R.id.font_size_reset));
        assertEquals(19, prefs().getFontSize());
        assertEquals(9, slider.getProgress());
        slider.setProgress(15);

        // Even a cancelled result makes the home apply the saved size, so the first row shows 25.
        shadowOf(home).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(25f, firstRow(home, R.id.mpm_text).getTextSize(), 0.01);
    }

    @Test
    public void nightModePickerRecolorsAndAutomaticFollowsTheSystem() {
        MainActivity home = app.start(MainActivity.class);
        int day = firstRow(home, R.id.mpm_text).getCurrentTextColor();
        // Picking index 0 changes the row's text color away from the day color.
        pick(home, R.id.menu_nightModeHolder, 0);
        assertNotEquals(day, firstRow(home, R.id.mpm_text).getCurrentTextColor());

        // Automatic: the system's dark theme decides, now and at the next start.
        org.robolectric.RuntimeEnvironment.setQualifiers("+notnight");
        pick(home, R.id.menu_nightModeHolder, 2);
        assertFalse(BaseApplication.getInstance().isDarkModeActive());
        assertEquals(day, firstRow(home, R.id.mpm_text).getCurrentTextColor());
        org.robolectric.RuntimeEnvironment.setQualifiers("+night");
        MainActivity restarted = restart();
        assertTrue(prefs().isNightModeAutomatic());
        assertNotEquals(day, firstRow(restarted, R.id.mpm_text).getCurrentTextColor());
    }

    @Test
    public void switchesAndPlaybackSpeedAreSavedAndSportReloadsTheMainTimeline() {
        install("sk.zenririx.zenririx");
        MainActivity home = app.start(MainActivity.class);
        home.openDrawer();
        // The drawer is opened and allowed to settle so the later check shows that toggling the
        // sport switch closed it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        tap(home.findViewById(R.id.menu_switchSportHolder));
        app.settle();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Post 1024 is in the sport category, so it shows only while the switch is on.
        assertTrue(shows(home, "1024"));
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Off again: the main timeline leaves out the sport category.
        tap(home.findViewById(R.id.menu_switchSportHolder));
        app.settle();
        assertFalse(shows(home, "1024"));

        tap(home.findViewById(R.id.menu_switchOpenInExternalBrowserHolder));
        tap(home.findViewById(R.id.menu_switchOpenInZenriRixClickHolder));
        tap(home.findViewById(R.id.menu_switchAudioClickHolder));
        // Three switches are toggled once each and speed index 3 is picked; after the restart each
        // keeps its new state, and the speed label uses a decimal comma.
        pick(home, R.id.menu_playbackSpeedHolder, 3);

        MainActivity restarted = restart();
        assertFalse(checked(restarted, R.id.menu_switchSport));
        assertFalse(shows(restarted, "1024"));
        assertTrue(checked(restarted, R.id.menu_switchLinksExternally));
        assertTrue(checked(restarted, R.id.menu_switchOpenInZenriRix));
        assertFalse(checked(restarted, R.id.menu_switchAudio));
        assertEquals(PlaybackSpeed.ONE_FIVE, prefs().getPlaybackSpeed());
        assertEquals("1,5×", ((TextView) restarted.findViewById(R.id.menu_playbackSpeedValue)).getText().toString());
    }

    @Test
    public void slovakTimeZoneChangesTheTimesOnTheTimeline() {
        TimeZone deviceZone = TimeZone.getDefault();
        // With the device on UTC, a post published at 14:50 at UTC+2 first shows as 12:50, and as
        // 14:50 once the Slovak time option is on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Post 1026 was published at 14:50 Slovak summer time.
            Date published = new Date(1716209400000L);
            MainActivity home = app.start(MainActivity.class);
            assertEquals("12:50", firstRow(home, R.id.mpm_time).getText().toString());
            tap(home.findViewById(R.id.menu_timeZoneClickHolder));
            assertEquals("14:50", firstRow(home, R.id.mpm_time).getText().toString());
            // The helper adds the offset between Slovak time and the device zone: 2 hours from UTC
            // here, and 0 when the device is already on Prague time.
            assertEquals(published.getTime() + TimeUnit.HOURS.toMillis(2), (long) DateUtils.getCorrectTimeInGivenTimeZone(published));
            // On Slovak time (Prague's rules are the same) times stay as they are.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
            assertEquals(published.getTime(), (long) DateUtils.getCorrectTimeInGivenTimeZone(published));
        } finally {
            // Restores the JVM default zone so later tests see the device's zone.
            TimeZone.setDefault(deviceZone);
        }
    }

    /** What a tap on the drawer row starts. */
    private static Intent open(MainActivity home, int row) {
        tap(home.findViewById(row));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void otherRowsOpenMailShareStoreWebCompanionAppAndAbout() {
        MainActivity home = app.start(MainActivity.class);
        Intent mail = open(home, R.id.menu_tips);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The tips mail's text carries the push user id and an AT: 1 entry.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS: " + OneSignal.getDeviceState().getUserId() + " / AT: 1"));
        // The share row starts a chooser, so the shared intent is read from its EXTRA_INTENT.
        Intent share = open(home, R.id.menu_shareApp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zenririx.android.minutapominute"));

        assertEquals("market://details?id=com.zenririx.android.minutapominute", open(home, R.id.menu_rateOnPlay).getDataString());
        assertEquals("http://www.news.example/?ref=ampm", open(home, R.id.menu_dennik).getDataString());
        // Without the companion app the row opens its store page; once it is installed, the same
        // row opens the app's own scheme.
        assertEquals("market://details?id=sk.zenririx.zenririx", open(home, R.id.menu_dennikApp).getDataString());
        install("sk.zenririx.zenririx");
        assertEquals("zenririx://open/", open(home, R.id.menu_dennikApp).getDataString());
        assertEquals(AboutActivity.class.getName(), open(home, R.id.menu_aboutApp).getComponent().getClassName());
    }

    @Test
    public void developerSectionShowsOnlyOnDeveloperDevices() {
        MainActivity home = app.start(MainActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.menu_developer_holder).getVisibility());
        // A developer device id takes effect on the restart, which makes the section visible.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "vyvojar-1");
        MainActivity developer = restart();
        assertEquals(View.VISIBLE, developer.findViewById(R.id.menu_developer_holder).getVisibility());

        // Only requests after this count are searched, so the setup fetch made at start can't
        // satisfy the check.
        int served = app.server.requests().size();
        tap(developer.findViewById(R.id.menu_developer_refresh_setup));
        app.settle();
        assertTrue(app.server.requests().subList(served, app.server.requests().size()).contains("GET /newsportal.example/api/v1/setup"));

        tap(developer.findViewById(R.id.menu_developer_test_article));
        // The test article row opens post 1026, and the test live row opens the live screen.
        assertEquals("1026", app.startNext().getIntent().getStringExtra("PARAMETER_MPM_ID"));
        tap(developer.findViewById(R.id.menu_developer_test_live));
        assertTrue(app.startNext() instanceof LiveActivity);
    }
}
