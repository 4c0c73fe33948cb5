/*
 * Realm record of profile options: only whether the name field is shown, which is false unless
 * stored as true.
 */
package com.belsatro.sdk.db.realm.model.app;

import io.realm.RealmObject;

/**
 * Which profile fields the app shows.
 */
public class BelsatroStudioAppProfile extends RealmObject {
    private boolean nameEnabled;

    public BelsatroStudioAppProfile() {
    }

    public boolean isNameEnabled() {
        return nameEnabled;
    }
}
