/*
 * Makes any view a vote trigger. Each bind enables the view only while the contest runs and sets a
 * click listener that votes through the vote service.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * The view that votes for the participant when tapped, while the contest runs.
 */
public class ParticipantSkinVoteComponent extends ParticipantSkinComponent<View> {

    public ParticipantSkinVoteComponent(View view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        view.setEnabled(contest.isRunning());
        // The listener is replaced on each bind, so a tap votes for the participant of the latest
        // bind. A disabled view does not receive taps.
        view.setOnClickListener(v -> BelsatroVoteService.getInstance().vote(contest, participant));
    }
}
