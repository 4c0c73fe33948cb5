/*
 * Stand-in for Realm Java's io.realm.RealmObject (realm-android-library). Part of the small
 * in-memory Realm replacement in stubs/io/realm. It has no instance fields, so Gson sees only the
 * model's own fields; which objects are managed is kept by Realm.
 */
package io.realm;

/**
 * Base class of the model classes. A managed object is the instance stored in Realm.
 */
public abstract class RealmObject implements RealmModel {

    public final boolean isManaged() {
        return Realm.isManagedObject(this);
    }

    /**
     * Removes this stored object. Needs a write transaction on the calling thread.
     */
    public final void deleteFromRealm() {
        Realm.deleteManaged(this);
    }
}
