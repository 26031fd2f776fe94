package com.zenririx.android.minutapominute.models;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/**
 * Reading statistics (Beam) of a list screen (timeline, search, bookmarks, live): the seconds it
 * was shown, counted by the screen's timer. Finishing it stores its BeamSync event. Fields follow
 * the "BeamListingSession" schema of the Realm migration in BaseApplication.
 */
public class BeamListingSession extends RealmObject {

    @PrimaryKey
    private String id;
    private String listingUrl;
    private String referer;
    private String lastSessionId;
    private Integer timeSpent;

    public BeamListingSession() {
    }

    public static RealmResults<BeamListingSession> getAllSessions(Realm realm) {
        return realm.where(BeamListingSession.class).findAll();
    }

    public static BeamListingSession find(Realm realm, String id) {
        return realm.where(BeamListingSession.class).equalTo("id", id).findFirst();
    }

    public static String createSession(Realm realm, String url) {
        return createSession(realm, url, null);
    }

    /**
     * Starts a session for the listing's URL in its own transaction and returns its id.
     */
    public static String createSession(Realm realm, String url, String referer) {
        BeamListingSession session = new BeamListingSession();
        session.id = UUID.randomUUID().toString();
        session.listingUrl = url;
        session.referer = referer;
        session.lastSessionId = BaseApplication.getInstance().getBeamSessionId();
        session.timeSpent = 0;
        realm.beginTransaction();
        realm.copyToRealm(session);
        realm.commitTransaction();
        return session.id;
    }

    public String getListingUrl() {
        return listingUrl;
    }

    /**
     * The app's Beam session id at the last second counted.
     */
    public String getLastSessionId() {
        return lastSessionId;
    }

    /**
     * One more second shown, in its own transaction.
     */
    public void increaseTimer() {
        Realm realm = getRealm();
        realm.beginTransaction();
        timeSpent = (timeSpent == null ? 0 : timeSpent) + 1;
        lastSessionId = BaseApplication.getInstance().getBeamSessionId();
        realm.commitTransaction();
    }

    /**
     * Stores the session's event (a listing without URL has nothing to report) and removes it, in
     * its own transaction.
     */
    public void finishSession(Realm realm) {
        realm.beginTransaction();
        if (!TextUtils.isEmpty(listingUrl)) {
            BeamSync.create(realm, toEventJson().toString());
        }
        deleteFromRealm();
        realm.commitTransaction();
    }

    private JSONObject toEventJson() {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "listing");
            event.put("id", id);
            event.put("app_session_id", lastSessionId == null ? JSONObject.NULL : lastSessionId);
            event.put("url", listingUrl);
            event.put("referer", referer == null ? JSONObject.NULL : referer);
            event.put("time_spent", timeSpent == null ? 0 : timeSpent);
            event.put("created_at", Post.formatIsoDate(new Date()));
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which these fields never hold
            throw new IllegalStateException(e);
        }
        return event;
    }
}
