// Stand-in for Realm's io.realm.Realm (Realm needs native code and a build step that run only on a
// device). An in-memory replacement with the members the app calls: instances are cached per
// thread and configuration name and reference counted like Realm's; data lives in a process-wide
// RealmStore per name; writes need a transaction, which commits or rolls back. Known differences:
// setters of stored (managed) objects are plain Java and are not checked for a transaction, and
// other threads see uncommitted changes.
package io.realm;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final String TAG = "Realm";
    private static final ThreadLocal<Map<String, Realm>> CACHE = ThreadLocal.withInitial(HashMap::new);
    private static RealmConfiguration sDefaultConfiguration;

    final RealmConfiguration mConfiguration;
    final RealmStore mStore;
    final Thread mThread;
    private int mReferenceCount = 1;
    private volatile boolean mClosed;
    private boolean mInTransaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        mConfiguration = configuration;
        mStore = store;
        mThread = Thread.currentThread();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    // ---- instances ----

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return sDefaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * Unlike Realm, which throws when a file that is already open on this thread is opened with a
     * different configuration, this stub keys the per-thread cache by file name alone. It hands
     * back the cached instance whatever configuration is passed.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> cache = CACHE.get();
        Realm cached = cache.get(configuration.getRealmFileName());
        if (cached != null && !cached.mClosed) {
            cached.mReferenceCount++;
            return cached;
        }
        RealmStore store = RealmStore.forName(configuration.getRealmFileName());
        store.open(configuration);
        Realm realm = new Realm(configuration, store);
        cache.put(configuration.getRealmFileName(), realm);
        synchronized (store.mOpenInstances) {
            store.mOpenInstances.add(realm);
        }
        return realm;
    }

    /**
     * Deletes the data of the configuration's Realm. Unlike Realm, which refuses while instances
     * are open, this closes them (also on other threads, freeing a transaction left open), so a
     * test can start from an empty store whatever the previous one left behind.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.existing(configuration.getRealmFileName());
        if (store == null) {
            return false;
        }
        synchronized (store.mOpenInstances) {
            for (Realm realm : store.mOpenInstances) {
                realm.mInTransaction = false;
                realm.mClosed = true;
            }
            store.mOpenInstances.clear();
        }
        if (store.mWriter != null) {
            store.mWriter = null;
            store.mWriteLock.release();
        }
        store.wipe();
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return mConfiguration;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /**
     * Realm throws when close is called from a thread other than the one that opened the instance.
     * This stub closes it anyway and removes only the calling thread's cache entry, which
     * getInstance then skips because the instance is closed.
     */
    @Override
    public void close() {
        if (mClosed) {
            return;
        }
        if (--mReferenceCount > 0) {
            return;
        }
        if (mInTransaction) {
            Log.w(TAG, "Closing a Realm in a write transaction: the transaction is cancelled.");
            cancelTransaction();
        }
        mClosed = true;
        Map<String, Realm> cache = CACHE.get();
        if (cache.get(mConfiguration.getRealmFileName()) == this) {
            cache.remove(mConfiguration.getRealmFileName());
        }
        synchronized (mStore.mOpenInstances) {
            mStore.mOpenInstances.remove(this);
        }
    }

    /** Reads always see the store's latest state, so there is nothing to bring up to date. */
    public void refresh() {
        checkOpen();
    }

    /**
     * Only closing is checked here. Realm also throws when an instance is used on a thread other
     * than the one that opened it, which this stub never checks.
     */
    void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + mConfiguration.getRealmFileName());
        }
        mStore.mWriteLock.acquireUninterruptibly();
        mStore.mWriter = this;
        mInTransaction = true;
        mStore.beginSnapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            mStore.commit(this);
        } finally {
            endTransaction();
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        try {
            mStore.rollback();
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        mInTransaction = false;
        if (mStore.mWriter == this) {
            mStore.mWriter = null;
            mStore.mWriteLock.release();
        }
    }

    public boolean isInTransaction() {
        return !mClosed && mInTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    // ---- writes ----

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        return mStore.createObject(this, clazz, false, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return mStore.createObject(this, clazz, true, primaryKeyValue);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return copyIn(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copyIn(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyIn(E object, boolean update) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) mStore.copyIn(this, object, update, new IdentityHashMap<>());
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        mStore.delete(mStore.rows(clazz));
    }

    public void deleteAll() {
        checkInTransaction();
        mStore.deleteAll();
    }

    // ---- reads ----

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (!object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) mStore.detach(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        if (objects == null) {
            return Collections.emptyList();
        }
        IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            if (object == null || !object.isManaged() || !object.isValid()) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            result.add((E) mStore.detach(object, done));
        }
        return result;
    }
}
