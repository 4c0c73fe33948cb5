package com.belsatro.sdk.util.view.contest;

import android.content.Context;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.service.vote.VoteListener;
import com.belsatro.sdk.service.web.request.FetchData;
import com.belsatro.sdk.service.web.request.FetchList;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.Realm;

/**
 * Loads a contest and its participants (stored data first, then the backend when older than the
 * update interval) and reports them to the data listener, again on every vote while vote
 * listening is on.
 */
public final class ContestDataLoader {

    /**
     * The contest (null when it cannot be had) and its participants.
     */
    public interface OnDataListener {
        void onData(BelsatroContestData contest, List<BelsatroParticipantData> participants);
    }

    /**
     * Told the contest key when loading fails.
     */
    public interface OnErrorListener {
        void onError(String contestKey);
    }

    /** When each contest was last fetched (ms). */
    private static final Map<String, Long> FETCH_TIMES = new ConcurrentHashMap<>();

    private final WeakReference<Context> weakContext;
    private final String contestKey;

    private long dataUpdateInterval;
    private FetchContestParticipants.ParticipantOrder participantOrder;
    private boolean needsVoteListener;
    private boolean needsActiveData;
    private boolean needsParticipantList;
    private boolean voteListeningEnabled = true;
    private OnDataListener onDataListener;
    private OnErrorListener onErrorListener;

    private ContestDataLoader(Context context, String contestKey) {
        this.weakContext = new WeakReference<>(context);
        this.contestKey = contestKey;
    }

    public static ContestDataLoader init(Context context, String contestKey) {
        return new ContestDataLoader(context, contestKey);
    }

    /**
     * Stored data older than this (ms) is fetched again.
     */
    public ContestDataLoader setDataUpdateInterval(long dataUpdateInterval) {
        this.dataUpdateInterval = dataUpdateInterval;
        return this;
    }

    public ContestDataLoader setParticipantOrder(FetchContestParticipants.ParticipantOrder participantOrder) {
        this.participantOrder = participantOrder;
        return this;
    }

    public ContestDataLoader setNeedsVoteListener(boolean needsVoteListener) {
        this.needsVoteListener = needsVoteListener;
        return this;
    }

    public ContestDataLoader setNeedsActiveData(boolean needsActiveData) {
        this.needsActiveData = needsActiveData;
        return this;
    }

    public ContestDataLoader setNeedsParticipantList(boolean needsParticipantList) {
        this.needsParticipantList = needsParticipantList;
        return this;
    }

    public ContestDataLoader setOnDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
        return this;
    }

    public ContestDataLoader setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
        return this;
    }

    public void setVoteListeningEnabled(boolean enabled) {
        this.voteListeningEnabled = enabled;
    }

    /**
     * Reports the stored data, then (if older than the interval, or always with needsActiveData)
     * fetches the contest, participants and the user's purchases and reports again. With
     * needsVoteListener each vote in the contest reports again while vote listening is on.
     */
    public void load() {
        if (needsVoteListener) BelsatroVoteService.getInstance().addVoteListener(contestKey, null, voteListener);
        BelsatroWorkService.getInstance().postWork(() -> {
            Long fetched = FETCH_TIMES.get(contestKey);
            boolean stored = report();
            if (stored && !needsActiveData && fetched != null && System.currentTimeMillis() - fetched < dataUpdateInterval) return;
            boolean success = new FetchData<>(BelsatroContestData.class, "contests/" + contestKey).execute();
            // A contest not stored yet brings its participants too (e.g. a participant screen opened by its URL).
            for (String page = null; success && (needsParticipantList || !stored); ) {
                FetchContestParticipants request = new FetchContestParticipants(contestKey, participantOrder != null
                        ? participantOrder : FetchContestParticipants.ParticipantOrder.RUNNING_NUMBER, page);
                success = request.execute();
                if ((page = request.getNextPageKey()) == null) break;
            }
            if (success && fetchPurchases(contestKey)) {
                FETCH_TIMES.put(contestKey, System.currentTimeMillis());
                report();
            } else if (onErrorListener != null) {
                BelsatroWorkService.runOnUiThread(() -> onErrorListener.onError(contestKey));
            }
        });
    }

    /**
     * Fetches the user's purchases for the contest into Realm in place of the stored ones (off the UI thread).
     */
    public static boolean fetchPurchases(String contestKey) {
        FetchList<BelsatroPurchaseData> request = new FetchList<>(BelsatroPurchaseData.class, "contests/" + contestKey + "/purchases");
        if (!request.execute()) return false;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (BelsatroPurchaseData old : r.where(BelsatroPurchaseData.class).equalTo("key", contestKey).findAll()) old.deleteFromRealm();
                r.copyToRealmOrUpdate(request.getData());
            });
        }
        return true;
    }

    private final VoteListener voteListener = (contest, participant, index) -> {
        if (voteListeningEnabled) BelsatroWorkService.getInstance().postWork(this::report);
    };

    /**
     * Hands copies of the stored contest and participants (in order, pending ratings shown) to the data listener;
     * false when none is stored.
     */
    private boolean report() {
        BelsatroContestData contest;
        List<BelsatroParticipantData> participants;
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroContestData stored = realm.where(BelsatroContestData.class).equalTo("key", contestKey).findFirst();
            if (stored == null) return false;
            contest = realm.copyFromRealm(stored);
            participants = realm.copyFromRealm(realm.where(BelsatroParticipantData.class).equalTo("contestKey", contestKey).findAll());
        }
        Comparator<BelsatroParticipantData> byNumber = Comparator.comparingInt(BelsatroParticipantData::getRunningNumber);
        participants.sort(participantOrder != FetchContestParticipants.ParticipantOrder.MOST_VOTED ? byNumber
                : Comparator.comparingLong((BelsatroParticipantData p) -> -p.getVoteCountData().getTotalVoteCount()).thenComparing(byNumber));
        BelsatroWorkService.runOnUiThread(() -> {
            participants.replaceAll(BelsatroVoteService.getInstance()::withPendingVote);
            if (onDataListener != null && weakContext.get() != null) onDataListener.onData(contest, participants);
        });
        return true;
    }
}
