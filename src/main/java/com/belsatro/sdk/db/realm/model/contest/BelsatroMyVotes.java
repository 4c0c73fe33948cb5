package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The user's own votes for a participant or contest.
 */
public class BelsatroMyVotes extends RealmObject {
    private int freeCount;
    private int paidCount;
    private int totalCount;
    private RealmList<BelsatroSubRating> subRatings;

    public BelsatroMyVotes() {
    }

    public int getPaidCount() {
        return paidCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public RealmList<BelsatroSubRating> getSubRatings() {
        return subRatings;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isVoted() {
        return totalCount > 0;
    }
}
