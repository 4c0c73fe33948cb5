/*
 * Stores a city by uuid and name; BelsatroMyProfile links one as its city.
 */
package com.belsatro.sdk.db.realm.model.location;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A city, stored under its uuid.
 */
public class BelsatroCityLocationData extends RealmObject {
    /**
     * The primary key, so each uuid is stored once.
     */
    @PrimaryKey
    private String uuid;
    private String name;

    public BelsatroCityLocationData() {
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
