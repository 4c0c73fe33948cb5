/*
 * Sets a progress bar to the participant's percentage of all votes in the contest, and blanks it
 * while votes are hidden.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.belsatro.sdk.util.view.BelsatroProgressBar;

/**
 * The participant's share of the contest's votes as a bar; hidden while the contest hides votes.
 */
public class ParticipantSkinVoteProgressBar extends ParticipantSkinComponent<BelsatroProgressBar> {

    public ParticipantSkinVoteProgressBar(BelsatroProgressBar view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        long total = contest.getVoteCountData().getTotalVoteCount();
        // INVISIBLE keeps the bar's space, so the row layout does not shift when votes are hidden.
        view.setVisibility(contest.isVotesHidden() ? View.INVISIBLE : View.VISIBLE);
        view.setMax(100);
        // Integer division truncates: 7 of 30 votes gives 700 / 30 = 23. A zero contest total
        // shows 0 instead of dividing by zero.
        view.setProgress(total == 0 ? 0 : (int) (participant.getVoteCountData().getTotalVoteCount() * 100 / total));
    }
}
