/*
 * Describes one sub-rating with an id, a title and maxVotes; BelsatroRatingConfig holds these in
 * its subRatingConfigs list.
 */
package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;

/**
 * One sub-rating of a rating contest.
 */
public class BelsatroSubRatingConfig extends RealmObject {
    private String subratingId;
    private String title;
    private int maxVotes;

    public BelsatroSubRatingConfig() {
    }

    public String getSubratingId() {
        return subratingId;
    }

    public String getTitle() {
        return title;
    }

    public int getMaxVotes() {
        return maxVotes;
    }
}
