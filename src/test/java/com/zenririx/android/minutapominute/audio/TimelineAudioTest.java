/*
 * Robolectric tests run the timeline's audio player end to end. Each test opens a screen, clicks
 * its toolbar buttons and popups, and moves the test clock in 20 ms frames while the player works
 * through the posts' audio. The setup makes every media file one second long and ready at once,
 * and pauses the choreographer, so all playback timing comes from step(). step() hands the
 * started-service intents that the app rule collects to one AudioPlayerService controller, which
 * is destroyed after the test. Assertions read the player state through the application's
 * AudioManager and the Beam events stored as BeamSync rows in Realm.
 */
package com.zenririx.android.minutapominute.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.ui.AudioIntroActivity;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import io.realm.Realm;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TimelineAudioTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * One controller serves the whole test, so later start intents reach the same service
     * instance, as they would reach a running service. It stays null until step() sees the first
     * intent.
     */
    private ServiceController<AudioPlayerService> mService;
    /**
     * The start id given to startCommand, increased before each delivered intent, so the first
     * command gets 1.
     */
    private int mStartId;
    /**
     * Every MediaPlayer the shadow creates during the test, in creation order; mediaPlayer() reads
     * the last one.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void audioFiles() {
        // The host's player does not read the files: each plays a second, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Recording each created player lets the tests read the playback position of the latest
        // one, which is created by code they cannot reach directly.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        // Frames come only as the test moves the clock, so the audio's timing is the test's alone.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Only destroys the service if step() created it; tests that never start a service leave it
     * null.
     */
    @After
    public void stopPlayerService() {
        if (mService != null) {
            mService.destroy();
        }
    }

    private AudioManager player() {
        return BaseApplication.getInstance().getAudioManager();
    }

    /**
     * The most recently created player is taken as the current one. This throws
     * IndexOutOfBoundsException if no player was created yet.
     */
    private MediaPlayer mediaPlayer() {
        return mPlayers.get(mPlayers.size() - 1);
    }

    /**
     * Runs the started services (the player service as Android runs a started service) and one
     * frame of 20 ms.
     */
    private void step() {
        app.settle();
        // A copy is walked, so the list can change while commands run without breaking the loop.
        for (Intent intent : new ArrayList<>(app.otherServices)) {
            if (mService == null) {
                // The first intent both creates the service and, on the next line, delivers its
                // start command, in the order onCreate then onStartCommand.
                mService = Robolectric.buildService(AudioPlayerService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, ++mStartId);
        }
        app.otherServices.clear();
        // Moves the main looper's clock by one 20 ms frame. With the choreographer paused, this is
        // how time passes for playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Five frames are 100 ms of clock. Each click and screen start uses them so that the service
     * starts and posted work it causes run through.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            step();
        }
    }

    /**
     * Runs ms / 20 frames, rounded down: listen(200) is 10 frames, listen(30) is one, and
     * listen(10) is none.
     */
    private void listen(int ms) {
        for (int i = 0; i < ms / 20; i++) {
            step();
        }
    }

    /** Listens on until the player is at the post, for at most 20 s. */
    private void listenUntil(String postId) {
        // At 20 ms a step, 1000 steps cap the wait at 20 s of clock. The loop ends at once if the
        // post is already playing, and the assertion after it fails if the post never came.
        for (int i = 0; i < 1000 && !Objects.equals(postId, player().getPlayingPostId()); i++) {
            step();
        }
        assertEquals(postId, player().getPlayingPostId());
    }

    private void login(String email, String password) {
        LoginWithPassService.login(BaseApplication.getInstance(), email, password);
        settle();
    }

    private MainActivity startTimeline(Intent intent) {
        MainActivity activity = app.start(MainActivity.class, intent);
        // The toolbar's player buttons come with the first frames.
        settle();
        return activity;
    }

    private MainActivity startHome() {
        return startTimeline(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    /**
     * Clicks inside the popup window the application showed last, such as the overlay that the
     * continue button opens.
     */
    private void clickInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        settle();
    }

    /**
     * Opens and closes its own default Realm and keeps each stored event whose action field equals
     * the given action, in the order Realm returns them.
     */
    private static List<JSONObject> beamEvents(String action) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        for (BeamSync sync : realm.where(BeamSync.class).findAll()) {
            JSONObject json = new JSONObject(sync.getJson());
            if (action.equals(json.optString("action"))) {
                events.add(json);
            }
        }
        realm.close();
        return events;
    }

    @Test
    public void playGoesThroughTheAudioPostsInOrderAndOffersTheNextPage() throws JSONException {
        MainActivity activity = startHome();
        StickyListHeadersListView list = activity.findViewById(android.R.id.list);

        // Logged out, play asks for a login first, and Beam hears of it.
        click(activity, R.id.audio_play_click);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterLauncherActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(6, login.requestCode);
        assertNull(player().getPlayingPostId());
        assertEquals(1, beamEvents("login_required").size());

        login("jana.novakova@example.sk", "Heslo123");
        // The list is still at the top before the login result arrives, so the later move to row 1
        // comes from playback.
        assertEquals(0, list.getFirstVisiblePosition());
        shadowOf(activity).receiveResult(login.intent, 100, null);
        listen(200);
        assertEquals("1026", player().getPlayingPostId());
        assertTrue(player().isPlayingAudio());
        // With the setting on, the list goes to the playing row (below the header row).
        listen(400);
        assertEquals(1, list.getFirstVisiblePosition());

        // Each file plays one second, so the queue advances post by post: 1026, then 1023, then
        // 1018.
        listenUntil("1023");
        listenUntil("1018");

        // The end of the queue offers the next page, whose audio joins the queue.
        listen(1000);
        assertEquals("1018", player().getPlayingPostId());
        assertFalse(player().isPlayingAudio());
        assertTrue(activity.getChoiceDialog().isShown());
        click(activity.getChoiceDialog(), R.id.choice_dialog_positive);
        assertEquals("1013", player().getPlayingPostId());
        assertTrue(player().isPlayingAudio());

        // Declining the next page stops the player.
        listen(1000);
        assertTrue(activity.getChoiceDialog().isShown());
        click(activity.getChoiceDialog(), R.id.choice_dialog_negative);
        assertNull(player().getPlayingPostId());
    }

    @Test
    public void pauseAndContinueResumeTheSamePostWhereItStopped() throws JSONException {
        login("jana.novakova@example.sk", "Heslo123");
        MainActivity activity = startHome();
        // With the scroll setting off in the drawer, the list stays where it is.
        click(activity, R.id.menu_switchAudioClickHolder);
        click(activity, R.id.audio_play_click);
        listenUntil("1023");
        listen(200);
        assertEquals(0, ((StickyListHeadersListView) activity.findViewById(android.R.id.list)).getFirstVisiblePosition());

        click(activity, R.id.audio_pause_click);
        assertFalse(player().isPlayingAudio());
        // This position is the reference for continuing. Only the popup click's 100 ms settle
        // plays before the next reading, so the bound of position + 200 ms leaves room.
        int position = mediaPlayer().getCurrentPosition();
        assertTrue(position > 0);
        listen(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_continue_click).getVisibility());

        // Continue: the same post from where it stopped.
        click(activity, R.id.audio_continue_click);
        clickInPopup(R.id.audio_overlay_continue);
        assertTrue(player().isPlayingAudio());
        assertEquals("1023", player().getPlayingPostId());
        assertTrue(mediaPlayer().getCurrentPosition() >= position);
        assertTrue(mediaPlayer().getCurrentPosition() < position + 200);

        // From the beginning: the timeline's queue again from its first post.
        click(activity, R.id.audio_pause_click);
        click(activity, R.id.audio_continue_click);
        // The popup's play button starts the timeline's queue over, so post 1026 plays from near
        // its start and not from 1023.
        clickInPopup(R.id.audio_overlay_play);
        assertTrue(player().isPlayingAudio());
        assertEquals("1026", player().getPlayingPostId());
        assertTrue(mediaPlayer().getCurrentPosition() < 200);

        // Beam: each post heard has its start event; a pause reports what was heard so far.
        assertEquals(3, beamEvents("start").size());
        List<JSONObject> progress = beamEvents("progress");
        assertEquals(2, progress.size());
        assertEquals("1023", progress.get(0).getString("post_id"));
        // audio_listened is in seconds while the player position is in milliseconds: a pause at
        // 600 ms reports 0.6.
        assertEquals(position / 1000.0, progress.get(0).getDouble("audio_listened"), 0.001);

        // A topic that is not stored has no timeline to play: its popup names the playing one.
        click(activity, R.id.audio_pause_click);
        app.server.content().post("1026").getAsJsonArray("topics").add("999");
        MainActivity unknown = startTimeline(MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), "999", null, "Iná téma", false));
        click(unknown, R.id.audio_continue_click);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String date = ((TextView) popup.getContentView().findViewById(R.id.audio_overlay_playing_mpm_label)).getText().toString();
        // Only the " • " separator is checked. The label is passed as the failure message, so a
        // mismatch shows what was read.
        assertTrue(date, date.contains(" • "));
        clickInPopup(R.id.audio_overlay_continue);
        assertTrue(player().isPlayingAudio());
        assertEquals("1026", player().getPlayingPostId());
    }

    @Test
    public void theQueueTakesTheAudioPostsWithinItsSizeAndEndsWithTheTimeline() {
        login("jana.novakova@example.sk", "Heslo123");

        // A timeline without audio: the "no audio" dialog, nothing plays.
        MainActivity culture = startTimeline(MainActivity.getIntentForCategory(RuntimeEnvironment.getApplication(), 4, "Kultúra", null));
        click(culture, R.id.audio_play_click);
        assertNull(player().getPlayingPostId());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(culture.getString(R.string.audio_no_neural_title), dialog.getTitleView().getText().toString());

        // Two pages loaded: the audio post of the second page (row 12) is past the queue size.
        MainActivity home = startHome();
        StickyListHeadersListView list = home.findViewById(android.R.id.list);
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        assertEquals(20, list.getAdapter().getCount());
        click(home, R.id.audio_play_click);
        listenUntil("1018");
        listen(1000);
        assertEquals("1018", player().getPlayingPostId());
        assertTrue(home.getChoiceDialog().isShown());

        // A timeline shorter than the queue size ends with its last post: no next page.
        click(home.getChoiceDialog(), R.id.choice_dialog_negative);
        MainActivity topic = startTimeline(MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), "109", null, null, false));
        click(topic, R.id.audio_play_click);
        listenUntil("1013");
        listen(1000);
        assertNull(player().getPlayingPostId());
        assertFalse(topic.getChoiceDialog().isShown());
    }

    @Test
    public void theLockStopsListenersWithoutSubscriptionAtItsTime() throws JSONException {
        // Post 1013's audio is 4 s long and locked after 2 s; it plays at 1,5×.
        BaseApplication.getInstance().getSharedPrefsData().setPlaybackSpeed(PlaybackSpeed.ONE_FIVE);
        // Registering 4000 ms for this one URL overrides the one-second default from the setup for
        // post 1013 only.
        String url = app.server.url() + "/media/audio/1013/audio-1013.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        login("peter.horvath@example.sk", "Tajne456");
        MainActivity topic = startTimeline(MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), "109", null, null, false));
        click(topic, R.id.audio_play_click);
        listenUntil("1013");
        assertEquals(Integer.valueOf(2), player().getLockTime("1013", "a1013"));

        // Paused and continued, it still ends at the lock.
        listen(1500);
        click(topic, R.id.audio_pause_click);
        click(topic, R.id.audio_continue_click);
        clickInPopup(R.id.audio_overlay_continue);
        listen(1000);
        assertEquals(topic.getString(R.string.audio_locked_message), ShadowToast.getTextOfLatestToast());
        assertNull(player().getPlayingPostId());
        Realm realm = Realm.getDefaultInstance();
        double listened = -1;
        // The loop keeps the last matching article row for 1013, so the value checked is the
        // latest one stored.
        for (BeamSync sync : realm.where(BeamSync.class).findAll()) {
            JSONObject json = new JSONObject(sync.getJson());
            if ("article".equals(json.optString("type")) && "1013".equals(json.optString("post_id"))) {
                listened = json.getDouble("audio_listened");
            }
        }
        realm.close();
        // What was heard is capped at the 2 s lock, not the file's 4 s.
        assertEquals(2.0, listened, 0.001);

        // A subscriber may hear all of it.
        BaseApplication.getInstance().getAppData().logout();
        app.subscribe("jana.novakova@example.sk");
        login("jana.novakova@example.sk", "Heslo123");
        startHome();
        // A null lock time for a subscribed account is how the player marks audio with no lock.
        assertNull(player().getLockTime("1013", "a1013"));
    }

    @Test
    public void theAudioIntroShowsOnceAfterTheUpdate() {
        BaseApplication.getInstance().getSharedPrefsData().setShowAudioIntro(true);
        startHome();
        listen(800);
        Activity intro = app.startNext();
        assertTrue(intro instanceof AudioIntroActivity);
        // The flag is cleared once the intro is shown, so the second home start below opens no
        // activity even after 2 s.
        assertFalse(BaseApplication.getInstance().getSharedPrefsData().shouldShowAudioIntro());
        intro.findViewById(R.id.audio_intro_button).performClick();
        assertTrue(intro.isFinishing());

        startHome();
        listen(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void listeningKeepsItsBeamSessionWhilePlayingAndALogoutInterruptsIt() throws Exception {
        login("jana.novakova@example.sk", "Heslo123");
        MainActivity activity = startHome();
        click(activity, R.id.audio_play_click);
        listen(200);
        String session = player().getBeamSessionId();

        // 15 minutes without a screen resumed: the playing audio keeps its session...
        BaseApplication application = BaseApplication.getInstance();
        // The private last-use date is moved back 15 minutes by reflection, so
        // updateBeamSessionIfNeeded sees an idle app without the test waiting.
        Field lastUse = BaseApplication.class.getDeclaredField("mBeamSessionLastDate");
        lastUse.setAccessible(true);
        lastUse.set(application, new Date(System.currentTimeMillis() - 15 * 60 * 1000));
        application.updateBeamSessionIfNeeded();
        settle();
        assertEquals(session, player().getBeamSessionId());
        Realm realm = Realm.getDefaultInstance();
        // The article session is still stored under the same id while audio plays.
        assertNotNull(BeamArticleSession.find(realm, session));

        // ...a paused one is finished, and listening on starts another.
        click(activity, R.id.audio_pause_click);
        lastUse.set(application, new Date(System.currentTimeMillis() - 15 * 60 * 1000));
        application.updateBeamSessionIfNeeded();
        settle();
        assertNull(player().getBeamSessionId());
        assertNull(BeamArticleSession.find(realm, session));
        click(activity, R.id.audio_continue_click);
        clickInPopup(R.id.audio_overlay_continue);
        // Continuing after the finished session makes the player open a new one.
        String next = player().getBeamSessionId();
        assertNotNull(next);
        realm.close();

        // A logout cuts the listening off: an interrupted event of its session.
        application.getAppData().logout();
        settle();
        assertNull(player().getPlayingPostId());
        List<JSONObject> interrupted = beamEvents("interrupted");
        assertEquals(1, interrupted.size());
        // The interrupted event carries the session opened on continuing, and post 1026, which the
        // restart left playing.
        assertEquals(next, interrupted.get(0).getString("session_id"));
        assertEquals("1026", interrupted.get(0).getString("post_id"));
    }
}
