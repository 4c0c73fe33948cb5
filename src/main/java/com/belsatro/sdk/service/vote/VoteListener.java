package com.belsatro.sdk.service.vote;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

/**
 * Told when a vote for a participant has been stored, with the fresh contest and participant.
 */
public interface VoteListener {
    void onVote(BelsatroContestData contestData, BelsatroParticipantData participant, int participantIndex);
}
