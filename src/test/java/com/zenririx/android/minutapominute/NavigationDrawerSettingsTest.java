package com.zenririx.android.minutapominute;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.AboutActivity;
import com.zenririx.android.minutapominute.ui.FontSizeActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.utils.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The settings and other rows of the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerSettingsTest {

    @Rule
    public AppRule app = new AppRule();

    private static SharedPrefsData prefs() {
        return BaseApplication.getInstance().getSharedPrefsData();
    }

    /** The first post row of the home timeline (the list's child 0 is the header). */
    private static View firstRow(MainActivity home) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        StickyListHeadersListView list = home.findViewById(android.R.id.list);
        ViewGroup rows = list.getWrappedList();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.mpm_text) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no post row");
    }

    private static MaterialDialog pickRow(MainActivity home, int row, int index) {
        tap(home.findViewById(row));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /** Restarts the app process's state and opens the home screen again. */
    private MainActivity restart() {
        BaseApplication.getInstance().onCreate();
        return app.start(MainActivity.class);
    }

    @Test
    public void fontSizeSavesEachStepWithinItsBoundsAndTheTimelineUsesIt() {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_fontSize));
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(314, request.requestCode);
        FontSizeActivity screen = app.start(FontSizeActivity.class, request.intent);
        SeekBar slider = screen.findViewById(R.id.font_size_bottom_bar_seekbar);
        TextView sample = screen.findViewById(R.id.font_size_mpm_one).findViewById(R.id.mpm_text);
        assertEquals(19f, sample.getTextSize(), 0.01);

        slider.setProgress(slider.getMax() + 5);
        assertEquals(30, prefs().getFontSize());
        slider.setProgress(0);
        assertEquals(10, prefs().getFontSize());
        assertEquals(10f, ((TextView) screen.findViewById(R.id.font_size_mpm_one).findViewById(R.id.mpm_text)).getTextSize(), 0.01);
        tap(screen.findViewById(R.id.font_size_reset));
        assertEquals(19, prefs().getFontSize());
        assertEquals(9, slider.getProgress());
        slider.setProgress(15);
        assertEquals(25, prefs().getFontSize());

        shadowOf(home).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(25f, ((TextView) firstRow(home).findViewById(R.id.mpm_text)).getTextSize(), 0.01);
        assertEquals(25f, ((TextView) firstRow(restart()).findViewById(R.id.mpm_text)).getTextSize(), 0.01);
    }

    @Test
    public void nightModePickerRecolorsAndAutomaticFollowsTheSystem() {
        MainActivity home = app.start(MainActivity.class);
        int dayColor = ((TextView) firstRow(home).findViewById(R.id.mpm_text)).getCurrentTextColor();
        pickRow(home, R.id.menu_nightModeHolder, 0);
        assertTrue(BaseApplication.getInstance().isDarkModeActive());
        assertEquals(home.getString(R.string.night_mode_dark_on), ((TextView) home.findViewById(R.id.menu_nightModeValue)).getText().toString());
        assertTrue(dayColor != ((TextView) firstRow(home).findViewById(R.id.mpm_text)).getCurrentTextColor());

        // Automatic: the system's dark theme decides.
        RuntimeEnvironment.setQualifiers("+notnight");
        pickRow(home, R.id.menu_nightModeHolder, 2);
        assertTrue(prefs().isNightModeAutomatic());
        assertFalse(BaseApplication.getInstance().isDarkModeActive());
        assertEquals(dayColor, ((TextView) firstRow(home).findViewById(R.id.mpm_text)).getCurrentTextColor());
        RuntimeEnvironment.setQualifiers("+night");
        MainActivity restarted = restart();
        assertTrue(prefs().isNightModeAutomatic());
        assertTrue(BaseApplication.getInstance().isDarkModeActive());
        assertTrue(dayColor != ((TextView) firstRow(restarted).findViewById(R.id.mpm_text)).getCurrentTextColor());
    }

    @Test
    public void playbackSpeedIsSavedAndShown() {
        MainActivity home = app.start(MainActivity.class);
        pickRow(home, R.id.menu_playbackSpeedHolder, 3);
        assertEquals(PlaybackSpeed.ONE_FIVE, prefs().getPlaybackSpeed());
        assertEquals("1,5×", ((TextView) home.findViewById(R.id.menu_playbackSpeedValue)).getText().toString());
        assertEquals("1,5×", ((TextView) restart().findViewById(R.id.menu_playbackSpeedValue)).getText().toString());
    }

    @Test
    public void switchesAreSavedAndSportReloadsTheMainTimeline() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageOf("sk.zenririx.zenririx"));
        MainActivity home = app.start(MainActivity.class);
        StickyListHeadersListView list = home.findViewById(android.R.id.list);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.openDrawer();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(containsPost(list, "1024"));

        tap(home.findViewById(R.id.menu_switchSportHolder));
        app.settle();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(prefs().isAlsoSportNewsActive());
        assertTrue(containsPost(list, "1024"));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        tap(home.findViewById(R.id.menu_switchOpenInExternalBrowserHolder));
        tap(home.findViewById(R.id.menu_switchOpenInZenriRixClickHolder));
        tap(home.findViewById(R.id.menu_switchAudioClickHolder));
        assertTrue(prefs().isOpenLinksExternallyActive());
        assertTrue(prefs().isOpenInZenriRixActive());
        assertFalse(prefs().isAudioScrollEnabled());

        MainActivity restarted = restart();
        assertTrue(((android.widget.Checkable) restarted.findViewById(R.id.menu_switchSport)).isChecked());
        assertTrue(((android.widget.Checkable) restarted.findViewById(R.id.menu_switchLinksExternally)).isChecked());
        assertTrue(((android.widget.Checkable) restarted.findViewById(R.id.menu_switchOpenInZenriRix)).isChecked());
        assertFalse(((android.widget.Checkable) restarted.findViewById(R.id.menu_switchAudio)).isChecked());
        assertTrue(containsPost(restarted.findViewById(android.R.id.list), "1024"));
    }

    private static boolean containsPost(StickyListHeadersListView list, String postId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter.UiPost
                    && postId.equals(((com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter.UiPost) item).itemId)) {
                return true;
            }
        }
        return false;
    }

    private static PackageInfo packageOf(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void slovakTimeZoneChangesTheTimesOnTheTimeline() {
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Post 1026 was published at 14:50 Slovak summer time.
            Date published = new Date(1716209400000L);
            assertEquals(published.getTime(), (long) DateUtils.getCorrectTimeInGivenTimeZone(published));

            MainActivity home = app.start(MainActivity.class);
            assertEquals(View.VISIBLE, home.findViewById(R.id.menu_timeZoneHolder).getVisibility());
            assertEquals("12:50", ((TextView) firstRow(home).findViewById(R.id.mpm_time)).getText().toString());
            tap(home.findViewById(R.id.menu_timeZoneClickHolder));
            assertTrue(prefs().isUsingSlovakTimeZone());
            assertEquals("14:50", ((TextView) firstRow(home).findViewById(R.id.mpm_time)).getText().toString());
            assertEquals(published.getTime() + TimeUnit.HOURS.toMillis(2), (long) DateUtils.getCorrectTimeInGivenTimeZone(published));

            // On Slovak time the row is hidden and times stay as they are.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
            assertEquals(published.getTime(), (long) DateUtils.getCorrectTimeInGivenTimeZone(published));
            assertEquals(View.GONE, restart().findViewById(R.id.menu_timeZoneHolder).getVisibility());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void otherRowsOpenMailShareStoreWebCompanionAppAndAbout() {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_tips));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS: " + OneSignal.getDeviceState().getUserId() + " / AT: 1"));

        tap(home.findViewById(R.id.menu_shareApp));
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zenririx.android.minutapominute"));

        // No store app: the web store page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(home.findViewById(R.id.menu_rateOnPlay));
        assertEquals("http://play.google.com/store/apps/details?id=com.zenririx.android.minutapominute",
                shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        tap(home.findViewById(R.id.menu_dennik));
        assertEquals("http://www.news.example/?ref=ampm", shadowOf(home).getNextStartedActivity().getDataString());
        tap(home.findViewById(R.id.menu_dennikApp));
        assertEquals("market://details?id=sk.zenririx.zenririx", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageOf("sk.zenririx.zenririx"));
        tap(home.findViewById(R.id.menu_dennikApp));
        assertEquals("zenririx://open/", shadowOf(home).getNextStartedActivity().getDataString());

        tap(home.findViewById(R.id.menu_aboutApp));
        assertTrue(app.startNext() instanceof AboutActivity);
    }

    @Test
    public void developerSectionShowsOnlyOnDeveloperDevices() {
        MainActivity home = app.start(MainActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.menu_developer_holder).getVisibility());

        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "vyvojar-1");
        MainActivity developer = restart();
        assertEquals(View.VISIBLE, developer.findViewById(R.id.menu_developer_holder).getVisibility());

        int setupLoads = setupLoads();
        tap(developer.findViewById(R.id.menu_developer_refresh_setup));
        app.settle();
        assertEquals(setupLoads + 1, setupLoads());

        tap(developer.findViewById(R.id.menu_developer_test_article));
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        assertEquals("1026", detail.getIntent().getStringExtra("PARAMETER_MPM_ID"));
        Realm realm = Realm.getDefaultInstance();
        assertTrue(Post.find(realm, "1026") != null);
        realm.close();

        tap(developer.findViewById(R.id.menu_developer_test_live));
        assertTrue(app.startNext() instanceof LiveActivity);
    }

    private int setupLoads() {
        int count = 0;
        for (String request : app.server.requests()) {
            if (request.endsWith("/api/v1/setup")) {
                count++;
            }
        }
        return count;
    }
}
