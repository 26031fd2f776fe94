// Stand-in for Realm's io.realm.Case (Realm runs only on a device): case handling of string
// conditions.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
