/*
 * Pairs a sub-rating id with a vote value; the two-argument constructor fills both, while the
 * empty one is what Realm needs to create rows.
 */
package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;

/**
 * The user's votes in one sub-rating.
 */
public class BelsatroSubRating extends RealmObject {
    private String subratingId;
    private int value;

    public BelsatroSubRating() {
    }

    public BelsatroSubRating(String subratingId, int value) {
        this.subratingId = subratingId;
        this.value = value;
    }

    public String getSubratingId() {
        return subratingId;
    }

    public int getValue() {
        return value;
    }
}
