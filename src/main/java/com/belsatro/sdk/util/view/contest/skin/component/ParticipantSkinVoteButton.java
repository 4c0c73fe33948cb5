/*
 * Leaves all vote-button state to the button itself: each bind hands it the current contest and
 * participant and ignores the style.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.belsatro.sdk.util.view.contest.BelsatroVoteButton;

/**
 * The participant's vote button.
 */
public class ParticipantSkinVoteButton extends ParticipantSkinComponent<BelsatroVoteButton> {

    public ParticipantSkinVoteButton(BelsatroVoteButton view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        // Runs on every skin update, so the button is given the contest and participant of the
        // newest bind.
        view.setup(contest, participant);
    }
}
