package com.belsatro.sdk.service.vote;

import android.widget.Toast;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroFreeVoteConfig;
import com.belsatro.sdk.db.realm.model.contest.BelsatroMyVotes;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.db.realm.model.contest.BelsatroSubRating;
import com.belsatro.sdk.db.realm.model.contest.VoteCountData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;
import com.belsatro.sdk.service.web.request.contest.SendContestVotes;
import com.belsatro.sdk.util.BelsatroResultListener;

import io.realm.Realm;
import io.realm.RealmList;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Votes and ratings: sends them to the backend, keeps the pending ratings of contests with a submit
 * button and tells the listeners of a participant and of its contest of changes. Call on the UI thread.
 */
public final class BelsatroVoteService {

    private static final BelsatroVoteService INSTANCE = new BelsatroVoteService();

    /** Listeners by "contestKey/participantKey" ("contestKey/null" hears every participant). */
    private final HashMap<String, List<VoteListener>> voteListeners = new HashMap<>();
    /** Pending ratings by contest key, then participant key. */
    private final Map<String, Map<String, SendContestVotes.Vote>> pendingVotes = new HashMap<>();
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

    /** Tells the UnAuthorizedVoteListener of a vote refused because the user is not signed in. */
    public void onUnAuthorizedVote(String contestKey) {
        if (unAuthorizedVoteListener != null) unAuthorizedVoteListener.onUnAuthorizedVote(contestKey);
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

    /** Gives the participant one (free) vote. */
    public void vote(BelsatroContestData contest, BelsatroParticipantData participant) {
        send(contest.getKey(), null, Collections.singletonList(new SendContestVotes.Vote(participant.getKey(), 1, null)), null, null);
    }

    /**
     * Keys of the participants with pending (unsubmitted) ratings.
     */
    public Collection<String> getPendingVoteParticipantKeys() {
        Collection<String> keys = new LinkedHashSet<>();
        for (Map<String, SendContestVotes.Vote> votes : pendingVotes.values()) keys.addAll(votes.keySet());
        return keys;
    }

    public void clearUnsentPendingVotes(String contestKey) {
        pendingVotes.remove(contestKey);
    }

    /** Shows the pending rating of the participant (an unmanaged copy) as the user's votes. */
    public BelsatroParticipantData withPendingVote(BelsatroParticipantData participant) {
        SendContestVotes.Vote vote = pending(participant.getContestKey()).get(participant.getKey());
        if (vote == null || participant.getVoteCountData() == null) return participant;
        BelsatroMyVotes myVotes = new BelsatroMyVotes();
        myVotes.setSubRatings(new RealmList<>());
        int total = vote.votes != null ? vote.votes : 0;
        for (String id : vote.subRatings != null ? vote.subRatings.keySet() : Collections.<String>emptySet()) {
            myVotes.getSubRatings().add(new BelsatroSubRating(id, vote.subRatings.get(id)));
            total += vote.subRatings.get(id);
        }
        myVotes.setTotalCount(total);
        participant.getVoteCountData().setMyVotes(myVotes);
        return participant;
    }

    /**
     * Sends the contest's pending ratings; the listener gets true on success, false (nothing sent)
     * while a required rating is missing.
     */
    public void submitPendingVotes(BelsatroContestData contest, BelsatroResultListener<Boolean> listener) {
        Map<String, SendContestVotes.Vote> votes = new LinkedHashMap<>(pending(contest.getKey()));
        BelsatroRatingConfig rating = contest.getContestConfig().getRating();
        boolean complete = rating == null || !rating.isAllRatingsRequired() || allRated(contest.getKey(), votes);
        if (!complete || votes.isEmpty()) {
            listener.onResult(complete);
            return;
        }
        send(contest.getKey(), null, new ArrayList<>(votes.values()), null, success -> {
            if (success) pending(contest.getKey()).keySet().removeAll(votes.keySet());
            listener.onResult(success);
        });
    }

    /**
     * The listener gets true when every participant of the contest has the user's sent rating.
     */
    public void isAllSubmitted(BelsatroContestData contest, BelsatroResultListener<Boolean> listener) {
        listener.onResult(pending(contest.getKey()).isEmpty() && allRated(contest.getKey(), Collections.emptyMap()));
    }

    /**
     * Rates a participant: votes for a single rating, or subRatingVotes (sub rating id to votes).
     * In a contest with a submit button the rating stays pending until submitPendingVotes, else it is
     * sent at once. onSuccess is told the participant with the rating, onFinally runs at the end.
     */
    public void setRating(String contestKey, String participantKey, Integer votes, HashMap<String, Integer> subRatingVotes,
                          VoteListener onSuccess, Runnable onFinally) {
        SendContestVotes.Vote vote = new SendContestVotes.Vote(participantKey, votes, subRatingVotes);
        BelsatroRatingConfig rating;
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroContestData contest = realm.where(BelsatroContestData.class).equalTo("key", contestKey).findFirst();
            rating = contest == null ? null : contest.getContestConfig().getRating();
        }
        if (!BelsatroSettings.user().isLoggedIn() || rating == null || !rating.isSubmitButton()) {
            send(contestKey, null, Collections.singletonList(vote), onSuccess, success -> {
                if (onFinally != null) onFinally.run();
            });
            return;
        }
        pending(contestKey).put(participantKey, vote);
        notifyVoteListeners(contestKey, Collections.singletonList(vote), onSuccess);
        if (onFinally != null) onFinally.run();
    }

    /**
     * Sets the user's total votes for a participant (the ordering contest's ranks): with voteType
     * "voteonly" the server replaces the user's votes for it by these.
     */
    public void setMultiVote(String voteType, String contestKey, String participantKey, int votes,
                             Object arg4, Object arg5, Object arg6, boolean arg7) {
        send(contestKey, voteType, Collections.singletonList(new SendContestVotes.Vote(participantKey, votes, null)), null, null);
    }

    /**
     * True while the user has a free vote left in the contest (by its stored counts); the limit is
     * per contest, not per participant.
     */
    public static boolean canGiveFreeVote(BelsatroContestData contest, BelsatroParticipantData participant, Realm realm) {
        BelsatroFreeVoteConfig free = contest == null ? null : contest.getContestConfig().getFree();
        if (free == null || free.getMaxContest() <= 0) return false;
        BelsatroMyVotes myVotes = myContestVotes(realm, contest.getKey());
        return myVotes == null || myVotes.getFreeCount() < free.getMaxContest() || getCooldownEndTime(realm, contest.getKey(), null) <= System.currentTimeMillis();
    }

    /**
     * End time (ms) of the contest's free-vote cooldown (not per participant), negative when unknown.
     */
    public static long getCooldownEndTime(Realm realm, String contestKey, String participantKey) {
        BelsatroMyVotes myVotes = myContestVotes(realm, contestKey);
        return myVotes == null || myVotes.getFreeRenewTime() == null ? -1 : myVotes.getFreeRenewTime().getTime();
    }

    /**
     * Puts the participants in the contest's order, in place.
     */
    public static void sortParticipants(BelsatroContestData contest, List<BelsatroParticipantData> participants, int offset) {
        Comparator<BelsatroParticipantData> order = Comparator.comparingInt(BelsatroParticipantData::getRunningNumber);
        if (FetchContestParticipants.ParticipantOrder.MOST_VOTED.apiString.equals(contest.getContestConfig().getParticipantOrder())) {
            order = Comparator.comparingLong((BelsatroParticipantData p) -> -p.getVoteCountData().getTotalVoteCount()).thenComparing(order);
        }
        participants.subList(offset, participants.size()).sort(order);
    }

    private static BelsatroMyVotes myContestVotes(Realm realm, String contestKey) {
        VoteCountData counts = realm.where(VoteCountData.class).equalTo("key", contestKey).findFirst();
        return counts == null ? null : counts.getMyVotes();
    }

    /** True when every stored participant of the contest (one at least) is in votes or has the user's votes. */
    private static boolean allRated(String contestKey, Map<String, SendContestVotes.Vote> votes) {
        try (Realm realm = Realm.getDefaultInstance()) {
            List<BelsatroParticipantData> participants = realm.where(BelsatroParticipantData.class).equalTo("contestKey", contestKey).findAll();
            for (BelsatroParticipantData participant : participants) {
                if (!votes.containsKey(participant.getKey()) && !participant.getVoteCountData().hasVoted()) return false;
            }
            return !participants.isEmpty();
        }
    }

    private Map<String, SendContestVotes.Vote> pending(String contestKey) {
        if (!pendingVotes.containsKey(contestKey)) pendingVotes.put(contestKey, new LinkedHashMap<>());
        return pendingVotes.get(contestKey);
    }

    /** Sends the votes; a user not signed in goes to the UnAuthorizedVoteListener, other refusals show a toast. */
    private void send(String contestKey, String voteType, List<SendContestVotes.Vote> votes, VoteListener onSuccess, BelsatroResultListener<Boolean> listener) {
        SendContestVotes request = new SendContestVotes(contestKey, voteType, votes);
        request.onAfterRequestListener = success -> {
            if (request.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && unAuthorizedVoteListener != null) {
                unAuthorizedVoteListener.onUnAuthorizedVote(contestKey);
            } else if (!success) {
                Toast.makeText(BelsatroSettings.getContext(), request.responseCode == HttpURLConnection.HTTP_FORBIDDEN
                        ? R.string.belsatro_no_votes_left : R.string.belsatro_generic_error, Toast.LENGTH_LONG).show();
            } else {
                notifyVoteListeners(contestKey, votes, onSuccess);
            }
            if (listener != null) listener.onResult(success);
        };
        if (BelsatroSettings.user().isLoggedIn()) {
            request.runRequest();
        } else {
            request.responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
            request.onAfterRequest(false);
        }
    }

    /** Tells the listeners the stored contest and participants (index: running number - 1), pending ratings shown. */
    private void notifyVoteListeners(String contestKey, List<SendContestVotes.Vote> votes, VoteListener onSuccess) {
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroContestData contest = realm.where(BelsatroContestData.class).equalTo("key", contestKey).findFirst();
            for (int i = 0; contest != null && i < votes.size(); i++) {
                BelsatroParticipantData participant = BelsatroParticipantData.getContestParticipant(realm, votes.get(i).participantKey);
                if (participant == null) continue;
                participant = withPendingVote(realm.copyFromRealm(participant));
                List<VoteListener> listeners = new ArrayList<>();
                synchronized (this) {
                    listeners.addAll(voteListeners.getOrDefault(contestKey + "/" + participant.getKey(), Collections.emptyList()));
                    listeners.addAll(voteListeners.getOrDefault(contestKey + "/null", Collections.emptyList()));
                }
                if (onSuccess != null) listeners.add(onSuccess);
                for (VoteListener listener : listeners) listener.onVote(realm.copyFromRealm(contest), participant, participant.getRunningNumber() - 1);
            }
        }
    }
}
