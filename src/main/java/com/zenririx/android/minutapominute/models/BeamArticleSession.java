package com.zenririx.android.minutapominute.models;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.data.Subscription;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/**
 * Reading statistics (Beam) of one post: the time its detail was open, how far it was read and,
 * for audio, how long it was listened to. The detail and the audio player may share one session;
 * numberOfUsages counts them and the session becomes a BeamSync event when the last one leaves,
 * or when BaseApplication closes the app's Beam session. Fields follow the "BeamArticleSession"
 * schema of the Realm migration in BaseApplication.
 */
public class BeamArticleSession extends RealmObject {

    @PrimaryKey
    private String id;
    private String appSessionId;
    private String postId;
    private int timeSpent;
    private Float articleRatio;
    private Float pageRatio;
    private boolean openedFromNotification;
    private String referer;
    private String url;
    private String userId;
    private String ip;
    private boolean subscriber;
    private String commaSeparatedSubscriptionIds;
    private int numberOfUsages;
    private boolean syncTimeSpent;
    private Long createdAt;
    private Double audioListenedLength;
    private String audioId;
    private String beamListingSessionId;

    public BeamArticleSession() {
    }

    public static RealmResults<BeamArticleSession> getAllSessions(Realm realm) {
        return realm.where(BeamArticleSession.class).findAll();
    }

    public static BeamArticleSession find(Realm realm, String id) {
        return realm.where(BeamArticleSession.class).equalTo("id", id).findFirst();
    }

    /**
     * Starts a session for a post, in its own transaction unless the caller holds one.
     *
     * @param beamListingSessionId the listing session the post was opened from, if any
     * @param audioId              the audio being played, for an audio session
     * @param reuseExisting        join a session of the same post in this app session (one more
     *                             usage) instead of starting another
     * @param audioOnly            listening only: the event reports the listened length, not the
     *                             reading time
     */
    public static BeamArticleSession createSession(Realm realm, String beamListingSessionId, String postId, String audioId, boolean openedFromNotification, boolean reuseExisting, String referer, boolean audioOnly) {
        boolean ownTransaction = !realm.isInTransaction();
        if (ownTransaction) {
            realm.beginTransaction();
        }
        String appSessionId = BaseApplication.getInstance().getBeamSessionId();

        BeamArticleSession session = null;
        if (reuseExisting) {
            session = realm.where(BeamArticleSession.class).equalTo("postId", postId).equalTo("appSessionId", appSessionId).findFirst();
        }
        if (session != null) {
            session.numberOfUsages++;
            if (audioId != null) {
                session.audioId = audioId;
            }
        } else {
            session = new BeamArticleSession();
            session.id = UUID.randomUUID().toString();
            session.appSessionId = appSessionId;
            session.beamListingSessionId = beamListingSessionId;
            session.postId = postId;
            session.audioId = audioId;
            session.openedFromNotification = openedFromNotification;
            session.referer = referer;
            Post post = Post.find(realm, postId);
            session.url = post == null ? null : post.getUrlForItemWithoutRef();
            DennikUser user = BaseApplication.getInstance().getLoggedUser();
            session.userId = user == null ? null : user.id;
            session.ip = NetworkingUtils.getIpAddress();
            session.subscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
            List<String> subscriptionIds = new ArrayList<>();
            for (Subscription subscription : BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions()) {
                subscriptionIds.add(subscription.id);
            }
            session.commaSeparatedSubscriptionIds = TextUtils.join(",", subscriptionIds);
            session.numberOfUsages = 1;
            session.syncTimeSpent = !audioOnly;
            session.createdAt = System.currentTimeMillis();
            session = realm.copyToRealm(session);
        }

        if (ownTransaction) {
            realm.commitTransaction();
        }
        return session;
    }

    public String getId() {
        return id;
    }

    public String getPostId() {
        return postId;
    }

    public String getAudioId() {
        return audioId;
    }

    public Double getAudioListenedLength() {
        return audioListenedLength;
    }

    public boolean isAudioSession() {
        return audioId != null;
    }

    /**
     * One more second of reading (the detail's timer ticks each second), with the read ratios when
     * known; the furthest ratio stays. In its own transaction.
     */
    public void updateBeamData(Float articleRatio, Float pageRatio) {
        Realm realm = getRealm();
        realm.beginTransaction();
        timeSpent++;
        if (articleRatio != null && (this.articleRatio == null || articleRatio > this.articleRatio)) {
            this.articleRatio = articleRatio;
        }
        if (pageRatio != null && (this.pageRatio == null || pageRatio > this.pageRatio)) {
            this.pageRatio = pageRatio;
        }
        realm.commitTransaction();
    }

    /**
     * Adds listened seconds of the session's audio, in its own transaction.
     */
    public void increaseAudioListenedLength(double seconds) {
        Realm realm = getRealm();
        realm.beginTransaction();
        audioListenedLength = (audioListenedLength == null ? 0 : audioListenedLength) + seconds;
        realm.commitTransaction();
    }

    /**
     * Inside the caller's transaction.
     */
    public void decreaseNumberOfUsages() {
        numberOfUsages--;
    }

    /**
     * Syncs the session once nothing uses it any more; inside the caller's transaction.
     */
    public void syncSessionIfFinished() {
        if (numberOfUsages <= 0) {
            syncSession(false);
        }
    }

    /**
     * Stores the session's event for BeamSyncService, inside the caller's transaction. The
     * session is removed, or with keepSession kept with its counters restarted, so nothing is
     * reported twice.
     */
    public void syncSession(boolean keepSession) {
        BeamSync.create(getRealm(), toEventJson().toString());
        if (keepSession) {
            timeSpent = 0;
            audioListenedLength = null;
        } else {
            deleteFromRealm();
        }
    }

    private JSONObject toEventJson() {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "article");
            event.put("id", id);
            event.put("app_session_id", orNull(appSessionId));
            event.put("listing_session_id", orNull(beamListingSessionId));
            event.put("post_id", orNull(postId));
            event.put("url", orNull(url));
            event.put("referer", orNull(referer));
            event.put("time_spent", syncTimeSpent ? timeSpent : 0);
            event.put("article_ratio", orNull(articleRatio));
            event.put("page_ratio", orNull(pageRatio));
            event.put("opened_from_notification", openedFromNotification);
            event.put("user_id", orNull(userId));
            event.put("ip", orNull(ip));
            event.put("subscriber", subscriber);
            event.put("subscription_ids", commaSeparatedSubscriptionIds == null ? "" : commaSeparatedSubscriptionIds);
            event.put("audio_id", orNull(audioId));
            event.put("audio_listened", orNull(audioListenedLength));
            event.put("created_at", Post.formatIsoDate(new Date(createdAt == null ? System.currentTimeMillis() : createdAt)));
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which these fields never hold
            throw new IllegalStateException(e);
        }
        return event;
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
