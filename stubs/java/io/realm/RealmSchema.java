// Stand-in for Realm's io.realm.RealmSchema (Realm runs only on a device): the classes recorded in
// an in-memory store's schema by create().
package io.realm;

public class RealmSchema {
    private final RealmStore mStore;

    RealmSchema(RealmStore store) {
        mStore = store;
    }

    /** The class's schema, or null when the store has none recorded. */
    public RealmObjectSchema get(String className) {
        synchronized (mStore) {
            return mStore.mSchema.get(className);
        }
    }

    public RealmObjectSchema create(String className) {
        synchronized (mStore) {
            if (mStore.mSchema.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            RealmObjectSchema schema = new RealmObjectSchema(className);
            mStore.mSchema.put(className, schema);
            return schema;
        }
    }
}
