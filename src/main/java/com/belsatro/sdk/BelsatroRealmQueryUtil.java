package com.belsatro.sdk;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Short forms of common Realm queries.
 */
public final class BelsatroRealmQueryUtil {

    private BelsatroRealmQueryUtil() {
    }

    /**
     * The first object of the class whose field equals the value, or null.
     */
    public static <E extends RealmModel> E findFirst(Realm realm, Class<E> clazz, String field, String value) {
        return realm.where(clazz).equalTo(field, value).findFirst();
    }
}
