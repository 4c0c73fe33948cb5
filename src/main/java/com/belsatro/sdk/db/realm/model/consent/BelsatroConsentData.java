/*
 * Holds one consent as a Realm row keyed by its key and read only through getters, so its values
 * come from whatever wrote the row; it implements BelsatroConsentInterface, so code typed against
 * that interface can read it.
 */
package com.belsatro.sdk.db.realm.model.consent;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A consent the app asks for; type is "primary" or "interest".
 */
public class BelsatroConsentData extends RealmObject implements BelsatroConsentInterface {
    /**
     * The key is the primary key, so stored consents are unique by key.
     */
    @PrimaryKey
    private String key;
    private String type;
    private String title;
    private String description;
    private boolean defaultSelected;
    private BelsatroStyle style;

    public BelsatroConsentData() {
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public BelsatroStyle getStyle() {
        return style;
    }
}
