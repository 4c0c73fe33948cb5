/*
 * Binds a rating bar to one participant and turns the user's star changes into a rating request to
 * the vote service, scaled from the star range to the contest's per-participant maximum.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;

/**
 * The user's rating of the participant as stars, which rate it when changed.
 */
public class ParticipantSkinRatingBar extends ParticipantSkinComponent<BelsatroRatingBar> {

    public ParticipantSkinRatingBar(BelsatroRatingBar view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        view.setupRating(contest, participant);
        BelsatroRatingConfig config = contest.getContestConfig().getRating();
        // The listener is replaced on each bind, so it holds the contest and participant of the
        // latest bind. With a 5-star maximum and 10 points per participant, 3.5 stars become
        // round(3.5 / 5 * 10) = 7.
        view.setOnRatingChangeListener(rating -> BelsatroVoteService.getInstance().setRating(contest.getKey(),
                participant.getKey(), Math.round(rating / config.getMaxRating() * config.getMaxPerParticipant()), null, null, null));
    }
}
