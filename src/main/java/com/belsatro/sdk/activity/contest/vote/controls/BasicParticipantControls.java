package com.belsatro.sdk.activity.contest.vote.controls;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

/**
 * Controls of the participant pager for contests without a rating config: the plain vote
 * controls.
 */
public final class BasicParticipantControls implements BelsatroParticipantControls {

    @Override
    public Fragment attachTop() {
        throw new UnsupportedOperationException("J20 basic participant controls");
    }

    @Override
    public Fragment attachBottom() {
        throw new UnsupportedOperationException("J20 basic participant controls");
    }

    @Override
    public Fragment attachScroll() {
        throw new UnsupportedOperationException("J20 basic participant controls");
    }

    @Override
    public void updateControls(BelsatroContestData contestData, BelsatroParticipantData participantData, int position) {
        throw new UnsupportedOperationException("J20 basic participant controls");
    }
}
