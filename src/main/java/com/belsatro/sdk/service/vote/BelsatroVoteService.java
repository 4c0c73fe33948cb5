package com.belsatro.sdk.service.vote;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.BelsatroResultListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Votes and ratings: sends them to the backend, keeps the pending (unsubmitted) ones and tells
 * the listeners of a participant when its votes change.
 */
public final class BelsatroVoteService {

    private static final BelsatroVoteService INSTANCE = new BelsatroVoteService();

    /**
     * Listeners by "contestKey/participantKey".
     */
    private final HashMap<String, List<VoteListener>> voteListeners = new HashMap<>();
    private UnAuthorizedVoteListener unAuthorizedVoteListener;

    private BelsatroVoteService() {
    }

    public static BelsatroVoteService getInstance() {
        return INSTANCE;
    }

    /**
     * Told when a vote is refused because the user is not logged in.
     */
    public void setUnAuthorizedVoteListener(UnAuthorizedVoteListener listener) {
        this.unAuthorizedVoteListener = listener;
    }

    public synchronized void addVoteListener(String contestKey, String participantKey, VoteListener listener) {
        List<VoteListener> listeners = voteListeners.get(contestKey + "/" + participantKey);
        if (listeners == null) {
            listeners = new ArrayList<>();
            voteListeners.put(contestKey + "/" + participantKey, listeners);
        }
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeListener(String contestKey, String participantKey, VoteListener listener) {
        List<VoteListener> listeners = voteListeners.get(contestKey + "/" + participantKey);
        if (listeners == null) return;
        listeners.remove(listener);
        if (listeners.isEmpty()) voteListeners.remove(contestKey + "/" + participantKey);
    }

    /**
     * Keys of the participants with pending (unsubmitted) ratings.
     */
    public Collection<String> getPendingVoteParticipantKeys() {
        throw new UnsupportedOperationException("J18 pending ratings");
    }

    public void clearUnsentPendingVotes(String contestKey) {
        throw new UnsupportedOperationException("J18 pending ratings");
    }

    /**
     * Sends the contest's pending ratings; the listener gets true on success.
     */
    public void submitPendingVotes(BelsatroContestData contest, BelsatroResultListener<Boolean> listener) {
        throw new UnsupportedOperationException("J18 submit ratings");
    }

    /**
     * The listener gets true when no rating of the contest is left unsubmitted.
     */
    public void isAllSubmitted(BelsatroContestData contest, BelsatroResultListener<Boolean> listener) {
        throw new UnsupportedOperationException("J18 submitted state");
    }

    /**
     * Rates a participant: votes for a single rating, or subRatingVotes (sub rating id to votes)
     * when the contest has sub ratings. onSuccess is told the stored vote, onFinally runs at the end.
     */
    public void setRating(String contestKey, String participantKey, Integer votes, HashMap<String, Integer> subRatingVotes,
                          VoteListener onSuccess, Runnable onFinally) {
        throw new UnsupportedOperationException("J21 ratings");
    }

    /**
     * Sets the user's total votes for a participant (the ordering contest's ranks).
     */
    public void setMultiVote(String voteType, String contestKey, String participantKey, int votes,
                             Object arg4, Object arg5, Object arg6, boolean arg7) {
        throw new UnsupportedOperationException("J23 ordering votes");
    }

    public static boolean canGiveFreeVote(BelsatroContestData contest, BelsatroParticipantData participant, Realm realm) {
        throw new UnsupportedOperationException("J17 free votes");
    }

    /**
     * End time (ms) of the free-vote cooldown, negative when unknown.
     */
    public static long getCooldownEndTime(Realm realm, String contestKey, String participantKey) {
        throw new UnsupportedOperationException("J17 free votes");
    }

    /**
     * Puts the participants in the contest's order, in place.
     */
    public static void checkParticipantOrder(BelsatroContestData contest, List<BelsatroParticipantData> participants, int offset) {
        throw new UnsupportedOperationException("J20 participant order");
    }
}
