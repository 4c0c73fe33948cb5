/*
 * Shows a participant's mean score per voter on the contest's star scale. Each time the skin
 * binds, update divides the participant's total votes by its unique voters and converts the result
 * through the contest's rating config.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;
import android.widget.TextView;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.VoteCountData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;

import java.util.Locale;

/**
 * The participant's average rating (votes per voter in stars) as text; hidden while votes are hidden.
 */
public class ParticipantSkinAverageRatingText extends ParticipantSkinComponent<TextView> {

    public ParticipantSkinAverageRatingText(TextView view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        VoteCountData counts = participant.getVoteCountData();
        // Dividing by at least 1 avoids a division by zero: 12 votes from 4 voters give 3.0, and
        // with no voters the total is divided by 1.
        float votes = (float) counts.getTotalVoteCount() / Math.max(counts.getUniqueVoterCount(), 1L);
        view.setVisibility(contest.isVotesHidden() ? View.GONE : View.VISIBLE);
        // Locale.ROOT keeps a dot as the decimal point whatever the device locale, with one digit
        // after it, e.g. 3.0.
        view.setText(String.format(Locale.ROOT, "%.1f", BelsatroRatingBar.toStars(contest.getContestConfig().getRating(), votes)));
    }
}
