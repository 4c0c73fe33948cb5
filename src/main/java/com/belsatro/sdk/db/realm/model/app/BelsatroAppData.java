/*
 * Realm record of app-wide settings, one per app key, linking the profile options and the home
 * screen.
 */
package com.belsatro.sdk.db.realm.model.app;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app's settings, stored under the app key.
 */
public class BelsatroAppData extends RealmObject {
    /**
     * Primary key, so getAppData's findFirst can match at most one record.
     */
    @PrimaryKey
    private String key;
    private BelsatroStudioAppProfile studioAppProfile;
    private BelsatroScreenData homeScreen;

    public BelsatroAppData() {
    }

    public BelsatroStudioAppProfile getStudioAppProfile() {
        return studioAppProfile;
    }

    /**
     * The screen the launcher opens.
     */
    public BelsatroScreenData getHomeScreen() {
        return homeScreen;
    }

    /**
     * Returns a managed object tied to the given Realm, or null when no record has the key. It
     * must not be read after that Realm is closed.
     */
    public static BelsatroAppData getAppData(Realm realm, String appKey) {
        return realm.where(BelsatroAppData.class).equalTo("key", appKey).findFirst();
    }
}
