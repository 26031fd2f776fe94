// Stand-in for Realm's io.realm.RealmObject (Realm runs only on a device). Models are plain classes
// extending it; the stored (managed) object is the one instance kept by the in-memory RealmStore.
// The fields here are transient so that Gson and the store's copies leave them out.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    transient RealmStore mStore;
    transient Realm mRealm;
    transient boolean mDeleted;

    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (mDeleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        mStore.checkWritable();
        mStore.delete(Collections.singletonList(this));
    }

    /** An unmanaged object is always valid; a managed one until deleted or its Realm is closed. */
    public final boolean isValid() {
        if (mStore == null) {
            return true;
        }
        Realm realm = getRealm();
        return !mDeleted && realm != null && !realm.isClosed();
    }

    public boolean isManaged() {
        return mStore != null;
    }

    /** The Realm this object belongs to on this thread; null for an unmanaged object. */
    public Realm getRealm() {
        if (mStore == null) {
            return null;
        }
        return mStore.instanceForCurrentThread(mRealm);
    }

    public static <E extends RealmObject> void deleteFromRealm(E object) {
        object.deleteFromRealm();
    }

    public static <E extends RealmObject> boolean isValid(E object) {
        return object != null && object.isValid();
    }

    public static <E extends RealmObject> boolean isManaged(E object) {
        return object != null && object.isManaged();
    }
}
