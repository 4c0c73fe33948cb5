package com.belsatro.sdk.service.web.request.contest;

import com.belsatro.sdk.db.realm.model.contest.VoteCountData;
import com.belsatro.sdk.service.web.BelsatroWebRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/**
 * Sends votes or ratings of a contest and stores the counts the server answers (the contest's, then
 * each participant's) in Realm.
 */
public class SendContestVotes extends BelsatroWebRequest {

    /** Votes for a participant, or its sub-rating votes (sub-rating id to votes). */
    public static final class Vote {
        public final String participantKey;
        public final Integer votes;
        public final Map<String, Integer> subRatings;

        public Vote(String participantKey, Integer votes, Map<String, Integer> subRatings) {
            this.participantKey = participantKey;
            this.votes = votes;
            // A copy: the caller refills its map for the next participant.
            this.subRatings = subRatings == null ? null : new HashMap<>(subRatings);
        }
    }

    /**
     * voteType: null for votes and ratings, "voteonly" to replace the user's votes for each participant.
     */
    public SendContestVotes(String contestKey, String voteType, List<Vote> votes) {
        super("POST", "contests/" + contestKey + "/votes");
        Map<String, Object> body = new HashMap<>();
        body.put("votes", votes);
        body.put("type", voteType);
        this.body = body;
        // Sent in the order given, so the server keeps the last of quick rating changes.
        inOrder = true;
    }

    @Override
    protected boolean onResponse(String answer) {
        VoteCountData[] counts = GSON.fromJson(answer, VoteCountData[].class);
        if (counts == null) return false;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(Arrays.asList(counts)));
        }
        return true;
    }
}
