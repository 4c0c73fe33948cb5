/*
 * One latitude and longitude pair as doubles, used for marker shapes and a map's start point.
 */
package com.belsatro.sdk.db.realm.model.map;

import io.realm.RealmObject;

/**
 * A point on the map.
 */
public class BelsatroMapPoint extends RealmObject {
    private double lat;
    private double lon;

    public BelsatroMapPoint() {
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
