/*
 * Writes the user's own rating as a star value with one decimal, or clears the text while the user
 * has not voted.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.TextView;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;

import java.util.Locale;

/**
 * The user's own rating of the participant as text, empty while not rated.
 */
public class ParticipantSkinRatingText extends ParticipantSkinComponent<TextView> {

    public ParticipantSkinRatingText(TextView view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        boolean rated = participant.getVoteCountData().hasVoted();
        // The user's own vote total is converted, not the participant's overall count. Clearing to
        // "" matters because a skin can be updated again with another participant and would
        // otherwise keep the earlier value.
        view.setText(rated ? String.format(Locale.ROOT, "%.1f", BelsatroRatingBar.toStars(contest.getContestConfig().getRating(),
                participant.getVoteCountData().getMyVotes().getTotalCount())) : "");
    }
}
