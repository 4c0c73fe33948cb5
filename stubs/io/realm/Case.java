/*
 * Stand-in for Realm Java's io.realm.Case (realm-android-library). Part of the small in-memory
 * Realm replacement in stubs/io/realm.
 */
package io.realm;

/**
 * Case handling of string conditions in {@link RealmQuery}.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
