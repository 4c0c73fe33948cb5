package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * The user's own votes for a participant or contest.
 */
public class BelsatroMyVotes extends RealmObject {
    private int freeCount;
    private int paidCount;
    private int totalCount;
    private RealmList<BelsatroSubRating> subRatings;
    /** On a contest: when the oldest free vote still counting against the limit comes back (null: none). */
    private Date freeRenewTime;

    public BelsatroMyVotes() {
    }

    /**
     * Free votes; on a contest, those still counting against its free-vote limit.
     */
    public int getFreeCount() {
        return freeCount;
    }

    public Date getFreeRenewTime() {
        return freeRenewTime;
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

    public void setSubRatings(RealmList<BelsatroSubRating> subRatings) {
        this.subRatings = subRatings;
    }

    public boolean isVoted() {
        return totalCount > 0;
    }
}
