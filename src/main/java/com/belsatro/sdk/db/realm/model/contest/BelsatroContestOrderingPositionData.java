package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;

/**
 * One rank of an ordering contest and the votes it gives.
 */
public class BelsatroContestOrderingPositionData extends RealmObject {
    private int votes;

    public BelsatroContestOrderingPositionData() {
    }

    public int getVotes() {
        return votes;
    }
}
