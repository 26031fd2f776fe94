package com.zenririx.android.minutapominute.models;

import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

/**
 * One reading-statistics (Beam) event waiting to be sent: finished article and listing sessions
 * and audio events become these records, and BeamSyncService sends each json as one event. Fields
 * follow the "BeamSync" schema of the Realm migration in BaseApplication.
 */
public class BeamSync extends RealmObject {

    public static final int SYNC_STATE_NEW = 0;
    public static final int SYNC_STATE_SYNCED = 1;

    @PrimaryKey
    private String id;
    private String json;
    private int syncState;
    private Long createdAt;

    public BeamSync() {
    }

    /**
     * Stores an event to send, inside the caller's transaction.
     */
    public static BeamSync create(Realm realm, String json) {
        BeamSync beamSync = new BeamSync();
        beamSync.id = UUID.randomUUID().toString();
        beamSync.json = json;
        beamSync.syncState = SYNC_STATE_NEW;
        beamSync.createdAt = System.currentTimeMillis();
        return realm.copyToRealm(beamSync);
    }

    /**
     * Events not sent yet, oldest first.
     */
    public static RealmResults<BeamSync> getEventsToSync(Realm realm) {
        return realm.where(BeamSync.class).equalTo("syncState", SYNC_STATE_NEW).sort("createdAt", Sort.ASCENDING).findAll();
    }

    /**
     * Removes the sent events, inside the caller's transaction.
     */
    public static void deleteSyncedEvents(Realm realm) {
        realm.where(BeamSync.class).equalTo("syncState", SYNC_STATE_SYNCED).findAll().deleteAllFromRealm();
    }

    /**
     * The event, a JSON object as text.
     */
    public String getJson() {
        return json;
    }

    /**
     * Inside the caller's transaction.
     */
    public void markAsSynced() {
        syncState = SYNC_STATE_SYNCED;
    }
}
