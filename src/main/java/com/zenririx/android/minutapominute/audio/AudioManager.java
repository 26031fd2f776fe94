package com.zenririx.android.minutapominute.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.item.Audio;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.NextAudioPageService;
import com.zenririx.android.minutapominute.utils.StringUtils;

import java.util.ArrayList;
import java.util.Objects;

import io.realm.Realm;

/**
 * The one audio player of the app: the queue of posts to listen to (in timeline order), the
 * MediaPlayer playing the current one, and what is playing for the screens, the media session and
 * the Beam statistics. AudioPlayerService starts the queue and keeps the app playing in the
 * background; the player goes on from post to post by itself. Everything here runs on the main
 * thread.
 */
public class AudioManager {

    private static final String TAG = "AudioManager";

    /**
     * How often, at most, the lock and the Beam listening time are checked while playing.
     */
    private static final long PROGRESS_INTERVAL = 1000;
    /**
     * How often a Beam progress event reports the listened length while playing.
     */
    private static final long BEAM_PROGRESS_INTERVAL = 15000;

    private enum State {
        /**
         * Nothing loaded.
         */
        IDLE,
        PREPARING,
        PLAYING,
        PAUSED,
        /**
         * The last post of the queue has been played; it stays loaded until the next page or a
         * stop.
         */
        COMPLETED
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final android.media.AudioManager mSystemAudioManager;

    private MediaPlayer mMediaPlayer;
    private State mState = State.IDLE;
    private boolean mIsBuffering;

    private PlayingTimeline mPlayingTimeline;
    private final ArrayList<String> mQueue = new ArrayList<>();
    /**
     * Whether the timeline goes on after the last queued post, so a next page can be offered at
     * the end of the queue.
     */
    private boolean mTimelineContinues;

    private String mPlayingPostId;
    private String mPlayingAudioId;
    /**
     * Where the current audio must stop for this listener, in ms; null when it may play to its
     * end.
     */
    private Integer mLockTimeMs;
    private boolean mPausedByUser;
    private boolean mHasAudioFocus;

    /**
     * The Beam listing session the queue was started from, and the Beam session of the post being
     * listened to.
     */
    private String mBeamListingSessionId;
    private String mBeamSessionId;
    /**
     * Audio position from which listening is not yet counted in the session; -1 while not
     * playing.
     */
    private int mBeamCountFromMs = -1;
    private long mBeamLastProgressEventAt;

    public AudioManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSystemAudioManager = (android.media.AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    //region state for the screens

    /**
     * True while the audio runs, also while it waits for more data (isLoadingOrBuffering).
     */
    public boolean isPlayingAudio() {
        return mState == State.PLAYING;
    }

    public boolean isLoadingOrBuffering() {
        return mState == State.PREPARING || (mState == State.PLAYING && mIsBuffering);
    }

    /**
     * The post loaded in the player (playing, paused or just finished); null when nothing is.
     */
    public String getPlayingPostId() {
        return mPlayingPostId;
    }

    public String getPlayingAudioId() {
        return mPlayingAudioId;
    }

    public PlayingTimeline getPlayingTimeline() {
        return mPlayingTimeline;
    }

    /**
     * Position in the current audio in ms, for the media session.
     */
    long getPositionMs() {
        if (mMediaPlayer != null && (mState == State.PLAYING || mState == State.PAUSED || mState == State.COMPLETED)) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    boolean hasNextInQueue() {
        int index = mQueue.indexOf(mPlayingPostId);
        return index >= 0 && index < mQueue.size() - 1;
    }

    //endregion

    //region queue

    /**
     * Replaces whatever is loaded by a new queue of posts (with audio) of a timeline. Playing starts
     * with AudioPlayerService.start.
     *
     * @param timelineContinues   true when the timeline has more posts after these
     * @param beamListingSessionId the Beam listing session of the screen the queue comes from
     */
    public void createNewPlayer(PlayingTimeline timeline, ArrayList<String> postIds, boolean timelineContinues, String beamListingSessionId) {
        stopPlayer(false);
        mPlayingTimeline = timeline;
        mQueue.clear();
        addToQue(postIds, timelineContinues);
        mBeamListingSessionId = beamListingSessionId;
    }

    /**
     * Adds posts (the next page) at the end of the queue; posts already in it are not repeated.
     *
     * @param timelineContinues true when the timeline has more posts after these
     */
    public void addToQue(ArrayList<String> postIds, boolean timelineContinues) {
        for (String postId : postIds) {
            if (!mQueue.contains(postId)) {
                mQueue.add(postId);
            }
        }
        mTimelineContinues = timelineContinues;
    }

    //endregion

    //region lock

    /**
     * How many seconds of the audio this listener may hear: the audio's lock for a listener
     * without a running subscription, null when the whole audio is open to them (subscribers,
     * audio without a lock).
     */
    public Integer getLockTime(String postId, String audioId) {
        if (BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription()) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        Audio audio = findAudio(realm, postId, audioId);
        Integer lock = audio == null ? null : audio.getLock();
        realm.close();
        return lock != null && lock > 0 ? lock : null;
    }

    private static Audio findAudio(Realm realm, String postId, String audioId) {
        Post post = TextUtils.isEmpty(postId) ? null : Post.find(realm, postId);
        if (post != null && post.getAudio() != null && (audioId == null || audioId.equals(post.getAudio().getId()))) {
            return post.getAudio();
        }
        return TextUtils.isEmpty(audioId) ? null : realm.where(Audio.class).equalTo("id", audioId).findFirst();
    }

    private boolean isPastLock(int positionMs) {
        return mLockTimeMs != null && positionMs >= mLockTimeMs;
    }

    //endregion

    //region playback

    /**
     * Loads and plays the audio of one post of the queue (AudioPlayerService calls this).
     *
     * @param startedByUser true when the listener started this (a new queue or a next page), false
     *                      when the player moves on by itself
     */
    void playItem(String postId, String audioId, boolean startedByUser) {
        if (startedByUser) {
            mPausedByUser = false;
        }
        finishBeamSession(false);
        releaseMediaPlayer();

        Realm realm = Realm.getDefaultInstance();
        Audio audio = findAudio(realm, postId, audioId);
        String url = audio == null ? null : audio.getUrl();
        realm.close();

        mPlayingPostId = postId;
        mPlayingAudioId = audioId;
        Integer lockTime = getLockTime(postId, audioId);
        mLockTimeMs = lockTime == null ? null : lockTime * 1000;

        if (TextUtils.isEmpty(url)) {
            // The post lost its audio since the queue was made: go on with the next one.
            Log.w(TAG, "No audio url for post " + postId);
            playNextOrEnd();
            return;
        }
        prepare(url);
    }

    private void prepare(String url) {
        mState = State.PREPARING;
        mIsBuffering = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        // Keeps the CPU awake while playing with the screen off.
        mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMediaCompleted();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "MediaPlayer error " + what + "/" + extra + " for post " + mPlayingPostId);
                // A broken file should not end the listening: the next post follows.
                releaseMediaPlayer();
                playNextOrEnd();
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mIsBuffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
                    announceChange();
                }
                return false;
            }
        });
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + url, e);
            releaseMediaPlayer();
            playNextOrEnd();
            return;
        }
        BaseApplication.postOnMain(new AudioPlayerService.AudioPrepareStartedCallback());
        announceChange();
    }

    private void onMediaPrepared() {
        if (mPausedByUser) {
            // Paused (media button) while it was loading: it waits for the play button.
            mState = State.PAUSED;
            announceChange();
            return;
        }
        startPlaying();
    }

    private void startPlaying() {
        requestAudioFocus();
        mMediaPlayer.start();
        mState = State.PLAYING;
        mPausedByUser = false;
        applyPlaybackSpeed();
        startBeamSessionIfNeeded();
        scheduleProgress();
        announceChange();
    }

    private void onMediaCompleted() {
        countBeamListening();
        playNextOrEnd();
    }

    /**
     * The listener without the right to the rest of the audio has heard its open part: the audio
     * ends here for them, as if it were that long.
     */
    private void onLockReached() {
        if (mMediaPlayer != null && mState == State.PLAYING) {
            mMediaPlayer.pause();
        }
        countBeamListening();
        Toast.makeText(mContext, R.string.audio_locked_message, Toast.LENGTH_LONG).show();
        playNextOrEnd();
    }

    private void playNextOrEnd() {
        mHandler.removeCallbacks(mProgressRunnable);
        int index = mQueue.indexOf(mPlayingPostId);
        if (index >= 0 && index < mQueue.size() - 1) {
            String nextPostId = mQueue.get(index + 1);
            Realm realm = Realm.getDefaultInstance();
            Post next = Post.find(realm, nextPostId);
            String nextAudioId = next == null || next.getAudio() == null ? null : next.getAudio().getId();
            realm.close();
            playItem(nextPostId, nextAudioId, false);
            return;
        }
        finishBeamSession(false);
        if (mTimelineContinues && mPlayingTimeline != null) {
            // The last post stays loaded; the screen offers the next page of the timeline.
            mState = State.COMPLETED;
            mIsBuffering = false;
            announceChange();
            BaseApplication.postOnMain(new AudioPlayerService.AudioAtTheEnd(mPlayingPostId));
        } else {
            // The whole timeline has been heard.
            stopPlayer(false);
        }
    }

    /**
     * Pauses the current audio.
     *
     * @param byUser            true for the listener's own pause: the player does not start again
     *                          by itself when audio focus comes back
     * @param abandonAudioFocus true to hand the audio focus back to other apps
     */
    public void pauseMediaPlayer(boolean byUser, boolean abandonAudioFocus) {
        if (byUser) {
            mPausedByUser = true;
        }
        if (mState == State.PLAYING && mMediaPlayer != null) {
            mMediaPlayer.pause();
            countBeamListening();
            if (mBeamSessionId != null) {
                // What was heard up to the pause is reported even if the listening never resumes.
                BeamAudioJson.createProgressEvent(mBeamSessionId);
            }
            mState = State.PAUSED;
            mIsBuffering = false;
            mHandler.removeCallbacks(mProgressRunnable);
        }
        if (abandonAudioFocus) {
            abandonAudioFocus();
        }
        announceChange();
    }

    /**
     * Plays the loaded post again after a pause (or after the end of the queue).
     *
     * @param lockTime  seconds the listener may hear of it (getLockTime), null for all
     * @param fromStart true to play it from its beginning instead of where it stopped
     */
    public void onPlayClick(Integer lockTime, boolean fromStart) {
        if (mPlayingPostId == null) {
            return;
        }
        mPausedByUser = false;
        mLockTimeMs = lockTime == null ? null : lockTime * 1000;
        if (mState == State.PAUSED && mMediaPlayer != null) {
            if (fromStart) {
                mMediaPlayer.seekTo(0);
            }
            if (isPastLock(mMediaPlayer.getCurrentPosition())) {
                onLockReached();
                return;
            }
            startPlaying();
        } else if (mState == State.COMPLETED || mState == State.IDLE || mMediaPlayer == null) {
            // Nothing prepared to resume: the post is loaded again, through the service, which may
            // have ended meanwhile.
            AudioPlayerService.start(mContext, mPlayingPostId, mPlayingAudioId, true);
        } else if (fromStart && mMediaPlayer != null && mState == State.PLAYING) {
            mMediaPlayer.seekTo(0);
            announceChange();
        }
    }

    /**
     * Goes on with the next post of the queue (media buttons).
     */
    void skipToNext() {
        if (hasNextInQueue()) {
            if (mState == State.PLAYING) {
                countBeamListening();
            }
            playNextOrEnd();
        }
    }

    /**
     * Stops playing and forgets the queue.
     *
     * @param interrupted true when the listening is cut off from outside (logout), which the Beam
     *                    statistics record as an interruption
     */
    public void stopPlayer(boolean interrupted) {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mState == State.PLAYING) {
            countBeamListening();
        }
        finishBeamSession(interrupted);
        releaseMediaPlayer();
        abandonAudioFocus();
        mState = State.IDLE;
        mIsBuffering = false;
        mQueue.clear();
        mPlayingTimeline = null;
        mPlayingPostId = null;
        mPlayingAudioId = null;
        mLockTimeMs = null;
        mTimelineContinues = false;
        announceChange();
    }

    /**
     * The speed picked in the settings applies at once to the audio being played; a paused one
     * gets it when it resumes.
     */
    public void notifyAboutPlaybackSpeedChange() {
        applyPlaybackSpeed();
        announceChange();
    }

    /**
     * Only while playing: setting a speed would start a paused MediaPlayer.
     */
    private void applyPlaybackSpeed() {
        if (mMediaPlayer == null || mState != State.PLAYING) {
            return;
        }
        float speed = getPlaybackSpeed();
        try {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot set playback speed " + speed, e);
        }
    }

    float getPlaybackSpeed() {
        return BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().speed;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Every change of what plays goes to the media session and, as PlaybackChange, to the player
     * service's notification.
     */
    private void announceChange() {
        AudioSessionManager.updatePlaybackState();
        BaseApplication.postOnMain(new AudioPlayerService.PlaybackChange());
    }

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != State.PLAYING || mMediaPlayer == null) {
                return;
            }
            if (isPastLock(mMediaPlayer.getCurrentPosition())) {
                onLockReached();
                return;
            }
            updateBeamProgress();
            scheduleProgress();
        }
    };

    /**
     * The next check comes after a second, or when the lock falls due if that is sooner, so a
     * locked audio never plays past its lock. It lies at least a millisecond ahead: at a faster
     * speed the time left rounds down to nothing before the position reaches the lock.
     */
    private void scheduleProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
        long delay = PROGRESS_INTERVAL;
        if (mLockTimeMs != null && mMediaPlayer != null) {
            long untilLock = (long) ((mLockTimeMs - mMediaPlayer.getCurrentPosition()) / getPlaybackSpeed());
            delay = Math.max(1, Math.min(delay, untilLock));
        }
        mHandler.postDelayed(mProgressRunnable, delay);
    }

    //endregion

    //region audio focus

    private final android.media.AudioManager.OnAudioFocusChangeListener mFocusListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case android.media.AudioManager.AUDIOFOCUS_LOSS:
                    // Another app plays now; the listener starts again with the play button.
                    mHasAudioFocus = false;
                    pauseMediaPlayer(false, true);
                    break;
                case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // A call or a navigation prompt: the spoken news pause rather than duck.
                    pauseMediaPlayer(false, false);
                    break;
                case android.media.AudioManager.AUDIOFOCUS_GAIN:
                    if (mState == State.PAUSED && !mPausedByUser) {
                        onPlayClick(getLockTime(mPlayingPostId, mPlayingAudioId), false);
                    }
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void requestAudioFocus() {
        if (!mHasAudioFocus && mSystemAudioManager != null) {
            mHasAudioFocus = mSystemAudioManager.requestAudioFocus(mFocusListener, android.media.AudioManager.STREAM_MUSIC,
                    android.media.AudioManager.AUDIOFOCUS_GAIN) == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    @SuppressWarnings("deprecation")
    private void abandonAudioFocus() {
        if (mHasAudioFocus && mSystemAudioManager != null) {
            mSystemAudioManager.abandonAudioFocus(mFocusListener);
        }
        mHasAudioFocus = false;
    }

    //endregion

    //region beam

    public String getBeamSessionId() {
        return mBeamSessionId;
    }

    /**
     * The app has synced the session itself (the player was not playing); listening after this
     * goes to a new session.
     */
    public void clearBeamSessionId() {
        mBeamSessionId = null;
        mBeamCountFromMs = -1;
    }

    /**
     * Called whenever the audio starts or resumes: a post listened to for the first time gets its
     * Beam session (shared with its detail if that is open) and a start event.
     */
    private void startBeamSessionIfNeeded() {
        Realm realm = Realm.getDefaultInstance();
        BeamArticleSession session = mBeamSessionId == null ? null : BeamArticleSession.find(realm, mBeamSessionId);
        if (session == null || !Objects.equals(session.getPostId(), mPlayingPostId)) {
            session = BeamArticleSession.createSession(realm, mBeamListingSessionId, mPlayingPostId, mPlayingAudioId, false, true, null, true);
            mBeamSessionId = session.getId();
            realm.close();
            BeamAudioJson.createStartEvent(mBeamSessionId);
        } else {
            realm.close();
        }
        mBeamCountFromMs = mMediaPlayer.getCurrentPosition();
        mBeamLastProgressEventAt = System.currentTimeMillis();
    }

    /**
     * Adds what was heard since the last count to the session, as audio time (so at double speed
     * a minute of listening counts two).
     */
    private void countBeamListening() {
        if (mBeamSessionId == null || mBeamCountFromMs < 0 || mMediaPlayer == null) {
            return;
        }
        int position = mMediaPlayer.getCurrentPosition();
        int listenedMs = position - mBeamCountFromMs;
        mBeamCountFromMs = mState == State.PLAYING ? position : -1;
        if (listenedMs <= 0) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        BeamArticleSession session = BeamArticleSession.find(realm, mBeamSessionId);
        if (session != null) {
            session.increaseAudioListenedLength(listenedMs / 1000.0);
        }
        realm.close();
    }

    private void updateBeamProgress() {
        countBeamListening();
        if (mBeamSessionId != null && System.currentTimeMillis() - mBeamLastProgressEventAt >= BEAM_PROGRESS_INTERVAL) {
            mBeamLastProgressEventAt = System.currentTimeMillis();
            BeamAudioJson.createProgressEvent(mBeamSessionId);
        }
    }

    /**
     * The post is no longer listened to: its session is synced once its detail does not use it
     * either.
     *
     * @param interrupted true when the listening was cut off, which gets its own event first
     */
    private void finishBeamSession(boolean interrupted) {
        if (mBeamSessionId == null) {
            return;
        }
        countBeamListening();
        if (interrupted) {
            BeamAudioJson.createInterruptedEvent(mBeamSessionId);
        }
        Realm realm = Realm.getDefaultInstance();
        BeamArticleSession session = BeamArticleSession.find(realm, mBeamSessionId);
        if (session != null) {
            realm.beginTransaction();
            session.decreaseNumberOfUsages();
            session.syncSessionIfFinished();
            realm.commitTransaction();
        }
        realm.close();
        mBeamSessionId = null;
        mBeamCountFromMs = -1;
    }

    //endregion

    /**
     * Which timeline a queue comes from: the main one (titulka), the important one, a category or
     * a topic (all of it or only its important posts). Two timelines are equal when they show the
     * same posts, whatever their title.
     */
    public static class PlayingTimeline {

        private enum Type {
            TITULKA,
            IMPORTANT,
            CATEGORY,
            TOPIC
        }

        private final Type mType;
        private final String mObjectId;
        private final String mName;
        private final boolean mOnlyImportant;

        private PlayingTimeline(Type type, String objectId, String name, boolean onlyImportant) {
            mType = type;
            mObjectId = objectId;
            mName = name;
            mOnlyImportant = onlyImportant;
        }

        public static PlayingTimeline createForCategory(String objectId, String name) {
            return new PlayingTimeline(Type.CATEGORY, objectId, name, false);
        }

        public static PlayingTimeline createForImportant(String name) {
            return new PlayingTimeline(Type.IMPORTANT, null, name, true);
        }

        public static PlayingTimeline createForTitulka(String name) {
            return new PlayingTimeline(Type.TITULKA, null, name, false);
        }

        public static PlayingTimeline createForTopic(String objectId, boolean onlyImportant) {
            return new PlayingTimeline(Type.TOPIC, objectId, null, onlyImportant);
        }

        /**
         * Asks for the posts after postId of this timeline, filtered as the timeline screen
         * filters them; the answer (NextAudioPageResponse) goes to the screen screenId.
         */
        public void loadNextAudioPage(Context context, String screenId, String postId) {
            String topicId = mType == Type.TOPIC ? mObjectId : null;
            String categoryId = mType == Type.CATEGORY ? mObjectId : null;
            String excludedCategories = null;
            // The main and important timelines leave out the excludable categories (sport) unless
            // the reader wants them, as their screens do.
            if ((mType == Type.TITULKA || mType == Type.IMPORTANT) && !BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive()) {
                excludedCategories = TextUtils.join(",", BaseApplication.getInstance().getSharedPrefsData().getSetupData().getExcludablesCategories());
            }
            NextAudioPageService.loadNextPage(context, screenId, postId, topicId, categoryId, excludedCategories, mOnlyImportant);
        }

        /**
         * The name of the timeline for the player's texts.
         */
        public String getTitle(Context context, Realm realm) {
            switch (mType) {
                case CATEGORY:
                    if (!TextUtils.isEmpty(mName)) {
                        return mName;
                    }
                    AuthorTagCategory category = AuthorTagCategory.find(realm, mObjectId, AuthorTagCategory.TYPE_CATEGORY);
                    return category != null ? category.getName() : context.getString(R.string.audio_timeline_category);
                case IMPORTANT:
                    return !TextUtils.isEmpty(mName) ? mName : context.getString(R.string.audio_timeline_important);
                case TOPIC:
                    AuthorTagCategory topic = AuthorTagCategory.find(realm, mObjectId, AuthorTagCategory.TYPE_TAG);
                    String topicName = topic != null ? topic.getName() : context.getString(R.string.audio_timeline_topic);
                    return mOnlyImportant ? context.getString(R.string.audio_timeline_topic_important, topicName) : topicName;
                case TITULKA:
                default:
                    return !TextUtils.isEmpty(mName) ? mName : context.getString(R.string.audio_timeline_main);
            }
        }

        /**
         * Opens this timeline's screen scrolled to the post being played (the player
         * notification).
         */
        Intent getIntent(Context context) {
            Intent intent;
            switch (mType) {
                case CATEGORY:
                    // The category screen takes numeric ids only; another id opens the main screen.
                    intent = StringUtils.isNumeric(mObjectId)
                            ? MainActivity.getIntentForCategory(context, Integer.parseInt(mObjectId), mName, null)
                            : new Intent(context, MainActivity.class);
                    break;
                case IMPORTANT:
                    intent = MainActivity.getIntentForImportant(context);
                    break;
                case TOPIC:
                    intent = MainActivity.getIntentForTopic(context, mObjectId, null, null, false);
                    break;
                case TITULKA:
                default:
                    intent = new Intent(context, MainActivity.class);
                    break;
            }
            intent.putExtra(MainActivity.PARAM_SCROLL_TO_PLAYING_MPM, true);
            return intent;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PlayingTimeline that = (PlayingTimeline) o;
            return mType == that.mType && mOnlyImportant == that.mOnlyImportant && Objects.equals(mObjectId, that.mObjectId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mObjectId, mOnlyImportant);
        }
    }
}
