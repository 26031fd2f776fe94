// Stand-in for Realm's io.realm.DynamicRealm (Realm runs only on a device). Gives a migration the
// recorded schema of an in-memory store; models are plain classes, so schema changes are recorded
// only and change no stored data.
package io.realm;

import java.io.Closeable;

public class DynamicRealm implements Closeable {
    private final RealmStore mStore;
    private boolean mClosed;

    DynamicRealm(RealmStore store) {
        mStore = store;
    }

    /** Opens the configuration's store as it is, without migrating it (a new store takes the config's version). */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.forName(configuration.getRealmFileName());
        synchronized (store) {
            if (store.mVersion < 0) {
                store.mVersion = configuration.getSchemaVersion();
            }
        }
        return new DynamicRealm(store);
    }

    public RealmSchema getSchema() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return new RealmSchema(mStore);
    }

    public long getVersion() {
        return mStore.mVersion;
    }

    @Override
    public void close() {
        mClosed = true;
    }
}
