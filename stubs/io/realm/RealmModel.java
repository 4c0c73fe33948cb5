/*
 * Stand-in for Realm Java's io.realm.RealmModel (realm-android-library), which cannot run on the
 * JVM. Part of the small in-memory Realm replacement in stubs/io/realm.
 */
package io.realm;

/**
 * Marker interface of the classes Realm stores.
 */
public interface RealmModel {
}
