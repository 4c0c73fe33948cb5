/*
 * Groups a contest's settings as linked Realm objects; BelsatroContestData.ContestState reads
 * start and end here to decide between setup, announced, running and finished.
 */
package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;

import java.util.Date;

/**
 * The rules of a contest: its time, ordering, free votes, rating and participant order.
 */
public class BelsatroContestConfig extends RealmObject {
    /**
     * A null start keeps the contest in SETUP.
     */
    private Date start;
    /**
     * A null end means a started contest never becomes FINISHED.
     */
    private Date end;
    private String participantOrder;
    private BelsatroContestOrderingData ordering;
    private BelsatroFreeVoteConfig free;
    private BelsatroRenewFreeVote renewFreeVote;
    private BelsatroRatingConfig rating;

    public BelsatroContestConfig() {
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getParticipantOrder() {
        return participantOrder;
    }

    public BelsatroContestOrderingData getOrdering() {
        return ordering;
    }

    public BelsatroFreeVoteConfig getFree() {
        return free;
    }

    public BelsatroRenewFreeVote getRenewFreeVote() {
        return renewFreeVote;
    }

    public BelsatroRatingConfig getRating() {
        return rating;
    }
}
