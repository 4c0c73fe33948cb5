/*
 * Stand-in for Realm Java's io.realm.RealmResults (realm-android-library). Part of the small
 * in-memory Realm replacement in stubs/io/realm. Unlike Realm's live results this is a snapshot
 * list of the managed objects that matched when the query ran.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Result of {@link RealmQuery#findAll()}.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }
}
