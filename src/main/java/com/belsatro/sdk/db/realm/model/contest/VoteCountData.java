package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Vote counts of a participant or contest, stored under its key, with the user's own votes.
 */
public class VoteCountData extends RealmObject {
    @PrimaryKey
    private String key;
    private long totalVoteCount;
    private long uniqueVoterCount;
    private BelsatroMyVotes myVotes;

    public VoteCountData() {
    }

    public long getTotalVoteCount() {
        return totalVoteCount;
    }

    public long getUniqueVoterCount() {
        return uniqueVoterCount;
    }

    public BelsatroMyVotes getMyVotes() {
        return myVotes;
    }

    public void setMyVotes(BelsatroMyVotes myVotes) {
        this.myVotes = myVotes;
    }

    public boolean hasVoted() {
        return myVotes != null && myVotes.isVoted();
    }
}
