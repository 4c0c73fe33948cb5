/*
 * Shows or hides a label from the participant's vote data on each bind; the style is not used.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * The "my choice" label, shown on the participant the user voted for.
 */
public class ParticipantSkinMyChoiceLabel extends ParticipantSkinComponent<View> {

    public ParticipantSkinMyChoiceLabel(View view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        // GONE rather than INVISIBLE frees the label's space on rows the user has not voted for.
        view.setVisibility(participant.getVoteCountData().hasVoted() ? View.VISIBLE : View.GONE);
    }
}
