/*
 * Defines participant controls: three methods supply a fragment for the top, bottom or scroll
 * area, and updateControls refreshes them for a shown participant.
 */
package com.belsatro.sdk.activity.contest.vote.controls;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

public interface BelsatroParticipantControls {
    Fragment attachTop();
    Fragment attachBottom();
    Fragment attachScroll();

    void updateControls(BelsatroContestData contestData, BelsatroParticipantData participantData, int position);
}
