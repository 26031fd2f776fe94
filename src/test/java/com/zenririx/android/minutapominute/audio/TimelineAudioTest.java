package com.zenririx.android.minutapominute.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineAudioTest {

    @Rule
    public AppRule app = new AppRule();

    private ServiceController<AudioPlayerService> mService;
    private int mStartId;

    @Before
    public void audioFiles() {
        // The host's media player knows nothing of the files: each plays 0.5 s, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Frames come with the clock, so a smooth scroll runs frame by frame as time passes.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    private AudioManager player() {
        return BaseApplication.getInstance().getAudioManager();
    }

    /** Runs the started services; the player service is started as Android would start it. */
    private void settle() {
        app.settle();
        for (Intent intent : new ArrayList<>(app.otherServices)) {
            if (mService == null) {
                mService = Robolectric.buildService(AudioPlayerService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, ++mStartId);
        }
        app.otherServices.clear();
        app.idle();
    }

    private void listen(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private void login(String email, String password) {
        LoginWithPassService.login(BaseApplication.getInstance(), email, password);
        settle();
    }

    @Test
    public void playGoesThroughTheAudioPostsInOrderAndOffersTheNextPage() {
        MainActivity activity = app.start(MainActivity.class);
        listen(20);

        // Logged out, play asks for a login first.
        activity.findViewById(R.id.audio_play_click).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterLauncherActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(6, login.requestCode);
        assertNull(player().getPlayingPostId());

        login("jana.novakova@example.sk", "Heslo123");
        shadowOf(activity).receiveResult(login.intent, 100, null);
        listen(100);

        List<String> played = new ArrayList<>();
        played.add(player().getPlayingPostId());
        assertTrue(player().isPlayingAudio());
        for (int i = 0; i < 2; i++) {
            long t = System.currentTimeMillis();
            listen(500);
            System.out.println("P5 listen took " + (System.currentTimeMillis() - t) + " first=" + ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) activity.findViewById(android.R.id.list)).getFirstVisiblePosition());
            played.add(player().getPlayingPostId());
        }
        assertEquals(List.of("1026", "1023", "1018"), played);
        listen(500);
        assertFalse(player().isPlayingAudio());
        assertTrue(activity.getChoiceDialog().isShown());
        activity.getChoiceDialog().findViewById(R.id.choice_dialog_positive).performClick();
        settle();
        assertEquals("1013", player().getPlayingPostId());
        assertTrue(player().isPlayingAudio());
    }
}
