package com.zenririx.android.minutapominute.data.beam;

import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import io.realm.Realm;

/**
 * A reading-statistics (Beam) event about listening: start, progress, interrupted, or a listener
 * sent to log in before playing the timeline. Each factory stores the event as a BeamSync record
 * for BeamSyncService. An event of an article session carries its post, audio and listened
 * length.
 */
public class BeamAudioJson {

    private static final String ACTION_START = "start";
    private static final String ACTION_PROGRESS = "progress";
    private static final String ACTION_INTERRUPTED = "interrupted";
    private static final String ACTION_LOGIN_REQUIRED = "login_required";

    private static final String SOURCE_ARTICLE = "article";
    private static final String SOURCE_TIMELINE = "timeline";

    @SerializedName("type")
    private final String type = "audio";

    @SerializedName("action")
    private String action;

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("source")
    private String source;

    @SerializedName("post_id")
    private String postId;

    @SerializedName("audio_id")
    private String audioId;

    @SerializedName("audio_listened")
    private Double audioListened;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Playback of the article session's audio started.
     */
    public static void createStartEvent(String beamArticleSessionId) {
        createArticleEvent(ACTION_START, beamArticleSessionId);
    }

    /**
     * Playback of the article session's audio went on; carries the listened length so far.
     */
    public static void createProgressEvent(String beamArticleSessionId) {
        createArticleEvent(ACTION_PROGRESS, beamArticleSessionId);
    }

    /**
     * The article session's playback ended without finishing (the app was closed or restarted).
     */
    public static void createInterruptedEvent(String beamArticleSessionId) {
        createArticleEvent(ACTION_INTERRUPTED, beamArticleSessionId);
    }

    /**
     * A logged-out reader pressed play on a timeline and was sent to log in; the id is the listing
     * session's app session id.
     */
    public static void createLoginRequiredTimelineEvent(String sessionId) {
        BeamAudioJson event = new BeamAudioJson(ACTION_LOGIN_REQUIRED, sessionId, SOURCE_TIMELINE);
        event.save();
    }

    private BeamAudioJson(String action, String sessionId, String source) {
        this.action = action;
        this.sessionId = sessionId;
        this.source = source;
        this.createdAt = Post.formatIsoDate(new Date());
    }

    private static void createArticleEvent(String action, String beamArticleSessionId) {
        BeamAudioJson event = new BeamAudioJson(action, beamArticleSessionId, SOURCE_ARTICLE);
        Realm realm = Realm.getDefaultInstance();
        BeamArticleSession session = BeamArticleSession.find(realm, beamArticleSessionId);
        if (session != null) {
            event.postId = session.getPostId();
            event.audioId = session.getAudioId();
            event.audioListened = session.getAudioListenedLength();
        }
        realm.close();
        event.save();
    }

    /**
     * Stores the event, in its own transaction unless the caller on this thread holds one.
     */
    private void save() {
        Realm realm = Realm.getDefaultInstance();
        boolean ownTransaction = !realm.isInTransaction();
        if (ownTransaction) {
            realm.beginTransaction();
        }
        BeamSync.create(realm, new Gson().toJson(this));
        if (ownTransaction) {
            realm.commitTransaction();
        }
        realm.close();
    }
}
