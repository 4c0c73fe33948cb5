package com.belsatro.sdk.db.realm.model.favourite;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite: the key of what was marked and its type ("mapItem", ...).
 */
public class BelsatroFavouriteData extends RealmObject {
    @PrimaryKey
    private String key;
    private String type;

    public BelsatroFavouriteData() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }
}
