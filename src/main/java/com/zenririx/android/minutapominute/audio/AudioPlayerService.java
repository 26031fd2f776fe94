package com.zenririx.android.minutapominute.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.realm.Realm;

/**
 * Keeps the listening going while the app is in the background: it plays the posts of the
 * AudioManager's queue one after the other, holds the media session and shows the player
 * notification (in the foreground while audio plays). It stops itself once nothing is loaded.
 */
public class AudioPlayerService extends Service {

    private static final String ACTION_PLAY = "com.zenririx.android.minutapominute.audio.PLAY";
    private static final String ACTION_TOGGLE = "com.zenririx.android.minutapominute.audio.TOGGLE";
    private static final String ACTION_STOP = "com.zenririx.android.minutapominute.audio.STOP";

    private static final String PARAM_POST_ID = "PARAM_POST_ID";
    private static final String PARAM_AUDIO_ID = "PARAM_AUDIO_ID";
    private static final String PARAM_STARTED_BY_USER = "PARAM_STARTED_BY_USER";

    private static final String CHANNEL_ID = "audio_player";
    private static final int NOTIFICATION_ID = 4201;

    /**
     * Something about the playback changed (playing, paused, another post, stopped).
     */
    public static class PlaybackChange {
    }

    /**
     * The last post of the queue has been played and the timeline has more posts.
     */
    public static class AudioAtTheEnd {
        public final String lastPostId;

        public AudioAtTheEnd(String lastPostId) {
            this.lastPostId = lastPostId;
        }
    }

    /**
     * A post's audio has started loading, so its row can be scrolled to.
     */
    public static class AudioPrepareStartedCallback {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLastStartId;
    private boolean mIsForeground;

    /**
     * Plays the audio of a post of the AudioManager's queue.
     *
     * @param startedByUser true when the listener started it (a new queue, a next page, play
     *                      again), false when the player goes on to the next post by itself
     */
    public static void start(Context context, String postId, String audioId, boolean startedByUser) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(PARAM_POST_ID, postId);
        intent.putExtra(PARAM_AUDIO_ID, audioId);
        intent.putExtra(PARAM_STARTED_BY_USER, startedByUser);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioSessionManager.createSession(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        AudioManager audioManager = BaseApplication.getInstance().getAudioManager();
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            // A new queue replaces an old end-of-queue notice that no screen took.
            if (intent.getBooleanExtra(PARAM_STARTED_BY_USER, false)) {
                EventBus.getDefault().removeStickyEvent(AudioAtTheEnd.class);
            }
            audioManager.playItem(intent.getStringExtra(PARAM_POST_ID), intent.getStringExtra(PARAM_AUDIO_ID),
                    intent.getBooleanExtra(PARAM_STARTED_BY_USER, false));
        } else if (ACTION_TOGGLE.equals(action)) {
            if (audioManager.isPlayingAudio() || audioManager.isLoadingOrBuffering()) {
                audioManager.pauseMediaPlayer(true, true);
            } else {
                audioManager.onPlayClick(audioManager.getLockTime(audioManager.getPlayingPostId(), audioManager.getPlayingAudioId()), false);
            }
        } else if (ACTION_STOP.equals(action)) {
            audioManager.stopPlayer(false);
        }
        updateNotification();
        // Restarted by the system without a queue there would be nothing to play.
        return START_NOT_STICKY;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaybackChange(PlaybackChange change) {
        EventBus.getDefault().removeStickyEvent(change);
        updateNotification();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        AudioSessionManager.releaseSession();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Foreground with the notification while audio plays or loads; paused, the notification stays
     * but may be swiped away; with nothing loaded the service ends.
     */
    private void updateNotification() {
        AudioManager audioManager = BaseApplication.getInstance().getAudioManager();
        if (audioManager.getPlayingPostId() == null) {
            stopForeground(true);
            mIsForeground = false;
            // Checked again after the current message: a new queue may be starting right now.
            mHandler.post(mStopIfIdle);
            return;
        }
        mHandler.removeCallbacks(mStopIfIdle);
        boolean playing = audioManager.isPlayingAudio() || audioManager.isLoadingOrBuffering();
        Notification notification = buildNotification(audioManager, playing);
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
            mIsForeground = true;
        } else {
            if (mIsForeground) {
                stopForeground(false);
                mIsForeground = false;
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    private final Runnable mStopIfIdle = new Runnable() {
        @Override
        public void run() {
            if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() == null) {
                stopSelf(mLastStartId);
            }
        }
    };

    @SuppressWarnings("deprecation")
    private Notification buildNotification(AudioManager audioManager, boolean playing) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        Realm realm = Realm.getDefaultInstance();
        AudioManager.PlayingTimeline timeline = audioManager.getPlayingTimeline();
        String title = timeline != null ? timeline.getTitle(this, realm) : getString(R.string.app_name);
        Post post = Post.find(realm, audioManager.getPlayingPostId());
        String text = post != null ? post.getDateStringShort(this) : null;
        realm.close();

        Intent contentIntent = timeline != null ? timeline.getIntent(this) : getPackageManager().getLaunchIntentForPackage(getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent == null ? null : PendingIntent.getActivity(this, 0, contentIntent, flags))
                .setDeleteIntent(PendingIntent.getService(this, 2, new Intent(this, AudioPlayerService.class).setAction(ACTION_STOP), flags))
                .addAction(new Notification.Action.Builder(
                        playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.accessibility_audio_pause : R.string.accessibility_audio_continue),
                        PendingIntent.getService(this, 1, new Intent(this, AudioPlayerService.class).setAction(ACTION_TOGGLE), flags)).build());
        Notification.MediaStyle style = new Notification.MediaStyle().setShowActionsInCompactView(0);
        if (AudioSessionManager.getSessionToken() != null) {
            style.setMediaSession(AudioSessionManager.getSessionToken());
        }
        builder.setStyle(style);
        return builder.build();
    }
}
