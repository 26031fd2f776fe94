// Stand-in for Realm's io.realm.Sort (Realm runs only on a device): the order of a sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
