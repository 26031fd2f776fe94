// Stand-in for Realm's io.realm.RealmMigration (Realm runs only on a device). Called by the
// in-memory store when a Realm is opened with a higher schema version than the one it holds.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
