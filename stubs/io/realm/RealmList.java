/*
 * Stand-in for Realm Java's io.realm.RealmList (realm-android-library). Part of the small
 * in-memory Realm replacement in stubs/io/realm. A plain ArrayList, so Gson can build it.
 */
package io.realm;

import java.util.ArrayList;

/**
 * List type of the models' to-many fields.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    /**
     * @throws IndexOutOfBoundsException when the list is empty, as in Realm
     */
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    /**
     * @throws IndexOutOfBoundsException when the list is empty, as in Realm
     */
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }
}
