/*
 * Stores a map by key with its controls, style, start point and search terms; markers are not
 * listed here but carry the map's key in BelsatroMapMarkerData.mapKey.
 */
package com.belsatro.sdk.db.realm.model.map;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroSearchHelp;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A map: its controls, style, start point and search help.
 */
public class BelsatroMapData extends RealmObject {
    @PrimaryKey
    private String key;
    private BelsatroMapControlData controls;
    private BelsatroStyle style;
    /**
     * A single BelsatroMapPoint link; null when no start point was stored.
     */
    private BelsatroMapPoint startPoint;
    /**
     * Reuses the convention package's BelsatroSearchHelp type.
     */
    private RealmList<BelsatroSearchHelp> searchHelp;

    public BelsatroMapData() {
    }

    public BelsatroMapControlData getControls() {
        return controls;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    public BelsatroMapPoint getStartPoint() {
        return startPoint;
    }

    public RealmList<BelsatroSearchHelp> getSearchHelp() {
        return searchHelp;
    }
}
