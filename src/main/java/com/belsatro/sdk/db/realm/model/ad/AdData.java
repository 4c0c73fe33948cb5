package com.belsatro.sdk.db.realm.model.ad;

import io.realm.RealmObject;

/**
 * An ad slot: where it sits ("top", "bottom", "over") and its kind ("custom", ...).
 */
public class AdData extends RealmObject {
    private String placement;
    private String type;

    public AdData() {
    }

    public String getPlacement() {
        return placement;
    }

    public String getType() {
        return type;
    }
}
