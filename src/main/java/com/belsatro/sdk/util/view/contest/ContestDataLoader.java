package com.belsatro.sdk.util.view.contest;

import android.content.Context;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;

import java.lang.ref.WeakReference;
import java.util.List;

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

    public void load() {
        throw new UnsupportedOperationException("J16 load contest and participants");
    }
}
