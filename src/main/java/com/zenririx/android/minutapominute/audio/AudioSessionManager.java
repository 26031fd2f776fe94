/*
 * Keeps one static MediaSession that mirrors the application's AudioManager and sends media-button
 * actions back to it. createSession builds the session once, wires its callbacks to AudioManager
 * and publishes a first state. After that, updatePlaybackState has to be called whenever the
 * player changes, because the session never polls. releaseSession tears the session down, and
 * until the next createSession both publishing and the token quietly do nothing. The stored
 * context is shared with createMetadata for strings and dates.
 */
package com.zenririx.android.minutapominute.audio;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;

import io.realm.Realm;

/**
 * The media session of the player: it shows the lock screen and other apps what plays, and
 * brings the media buttons (headset, lock screen, the notification) to the AudioManager. It
 * exists while AudioPlayerService runs.
 */
public class AudioSessionManager {

    /**
     * Null before createSession and after releaseSession; every method that touches it checks for
     * null first.
     */
    private static MediaSession sSession;
    private static Context sContext;

    static void createSession(Context context) {
        if (sSession != null) {
            return;
        }
        // Prefers the application context, so the static field does not hold on to whichever
        // component called createSession.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sSession = new MediaSession(sContext, "MinutaPoMinuteAudio");
        sSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                AudioManager audioManager = BaseApplication.getInstance().getAudioManager();
                // Resumes the playing post at its lock time; onSkipToPrevious makes the same call
                // but passes true instead of false.
                audioManager.onPlayClick(audioManager.getLockTime(audioManager.getPlayingPostId(), audioManager.getPlayingAudioId()), false);
            }

            @Override
            public void onPause() {
                BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, true);
            }

            @Override
            public void onStop() {
                BaseApplication.getInstance().getAudioManager().stopPlayer(false);
            }

            @Override
            public void onSkipToNext() {
                BaseApplication.getInstance().getAudioManager().skipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                // Back means the current post again from its start.
                AudioManager audioManager = BaseApplication.getInstance().getAudioManager();
                audioManager.onPlayClick(audioManager.getLockTime(audioManager.getPlayingPostId(), audioManager.getPlayingAudioId()), true);
            }
        });
        // Publishes right away, so a session created with nothing loaded starts as STATE_STOPPED
        // and inactive.
        updatePlaybackState();
    }

    static void releaseSession() {
        if (sSession != null) {
            // Deactivated before release, so the system stops routing buttons to it before it is
            // freed.
            sSession.setActive(false);
            sSession.release();
            // Clearing the field lets a later createSession build a new session and turns
            // updatePlaybackState into a no-op meanwhile.
            sSession = null;
        }
    }

    static MediaSession.Token getSessionToken() {
        return sSession == null ? null : sSession.getSessionToken();
    }

    /**
     * Publishes the player's state (playing, loading, paused or stopped, the position and speed,
     * what the buttons may do) and the post being played. Without a running player service there
     * is no session and nothing to publish.
     */
    public static void updatePlaybackState() {
        if (sSession == null) {
            return;
        }
        AudioManager audioManager = BaseApplication.getInstance().getAudioManager();
        int state;
        // Stop and play/pause are offered in every state except stopped, which replaces this set.
        long actions = PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY_PAUSE;
        // Buffering is checked first, so a player that is loading reports STATE_BUFFERING even if
        // it would also count as playing.
        if (audioManager.isLoadingOrBuffering()) {
            state = PlaybackState.STATE_BUFFERING;
            actions |= PlaybackState.ACTION_PAUSE;
        } else if (audioManager.isPlayingAudio()) {
            state = PlaybackState.STATE_PLAYING;
            actions |= PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_SKIP_TO_PREVIOUS;
        } else if (audioManager.getPlayingPostId() != null) {
            state = PlaybackState.STATE_PAUSED;
            actions |= PlaybackState.ACTION_PLAY | PlaybackState.ACTION_SKIP_TO_PREVIOUS;
        } else {
            state = PlaybackState.STATE_STOPPED;
            actions = PlaybackState.ACTION_PLAY_PAUSE;
        }
        // Skip-to-next depends only on the queue, so even a stopped session can offer it.
        if (audioManager.hasNextInQueue()) {
            actions |= PlaybackState.ACTION_SKIP_TO_NEXT;
        }
        // The framework extrapolates position from speed, so any state other than playing gets 0
        // to keep the position frozen.
        float speed = state == PlaybackState.STATE_PLAYING ? audioManager.getPlaybackSpeed() : 0f;
        sSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(actions)
                .setState(state, audioManager.getPositionMs(), speed)
                .build());
        sSession.setMetadata(createMetadata(audioManager));
        // Only a session with something loaded stays active; stopping makes it inactive.
        sSession.setActive(state != PlaybackState.STATE_STOPPED);
    }

    /**
     * Title: the timeline; subtitle: the post's date and time, as the player popup shows them.
     */
    private static MediaMetadata createMetadata(AudioManager audioManager) {
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        String postId = audioManager.getPlayingPostId();
        if (postId == null) {
            // Empty metadata clears the title and subtitle left from the previous post.
            return builder.build();
        }
        // Opened per call and closed before returning, since the metadata reads Post and the
        // timeline title from it.
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, postId);
        AudioManager.PlayingTimeline timeline = audioManager.getPlayingTimeline();
        String title = timeline != null ? timeline.getTitle(sContext, realm) : sContext.getString(R.string.app_name);
        builder.putString(MediaMetadata.METADATA_KEY_TITLE, title);
        if (post != null) {
            builder.putString(MediaMetadata.METADATA_KEY_ARTIST, post.getDateStringShort(sContext));
            if (post.getAudio() != null && post.getAudio().getDuration() != null) {
                // Duration is stored in seconds and MediaMetadata wants milliseconds, so 95
                // becomes 95000.
                builder.putLong(MediaMetadata.METADATA_KEY_DURATION, post.getAudio().getDuration() * 1000L);
            }
        }
        realm.close();
        return builder.build();
    }
}
