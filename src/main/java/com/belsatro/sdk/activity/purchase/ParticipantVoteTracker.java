/*
 * Compares a participant's paid vote count taken at construction with the count read later from
 * Realm, to tell whether it rose and by how much. The later reading is cached in cachedVotes on
 * first use. Callers that need a fresh count assign cachedVotes themselves, as ShopVoteToast does.
 */
package com.belsatro.sdk.activity.purchase;

import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.contest.BelsatroMyVotes;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

import java.util.function.Function;

public final class ParticipantVoteTracker {

    public final String participantKey;
    public final BelsatroMyVotes initialVotes;

    public BelsatroMyVotes cachedVotes;

    public ParticipantVoteTracker(String participantKey, BelsatroMyVotes initialVotes) {
        this.participantKey = participantKey;
        this.initialVotes = initialVotes;
    }

    /**
     * Example: 2 paid votes at construction and 5 stored now give true, and newPaidVoteCount then
     * gives 3. initialVotes is read without a null check, so it must be set.
     */
    public final boolean hasNewPaidVotes() {
        Function<BelsatroMyVotes, Integer> paidCount = (votes) -> votes.getPaidCount();

        if (cachedVotes == null) cachedVotes = readMyVotes(participantKey);

        int newVotes = cachedVotes != null ? paidCount.apply(cachedVotes) : 0;
        int oldVotes = paidCount.apply(initialVotes);

        return newVotes > oldVotes;
    }

    /**
     * The result is negative if the stored count is lower than the initial one.
     */
    public final int newPaidVoteCount() {
        Function<BelsatroMyVotes, Integer> paidCount = (votes) -> votes.getPaidCount();

        if (cachedVotes == null) cachedVotes = readMyVotes(participantKey);

        int newVotes = cachedVotes != null ? paidCount.apply(cachedVotes) : 0;
        int oldVotes = paidCount.apply(initialVotes);

        return newVotes - oldVotes;
    }

    /**
     * Reads the participant synchronously from Realm. A missing participant or a missing my-votes
     * record yields an empty BelsatroMyVotes, so this method's result is non-null.
     */
    public static BelsatroMyVotes readMyVotes(String participantKey) {
        BelsatroParticipantData data = (BelsatroParticipantData) BelsatroRealmHelper.read(realm -> {
            return BelsatroParticipantData.getContestParticipant(realm, participantKey);
        }).getData();

        BelsatroMyVotes myVotes = data != null ? data.getVoteCountData().getMyVotes() : null;
        // An empty BelsatroMyVotes stands in when the participant or its votes are not stored.
        return myVotes != null ? myVotes : new BelsatroMyVotes();
    }

}
