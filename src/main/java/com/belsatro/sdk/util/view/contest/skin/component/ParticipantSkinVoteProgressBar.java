package com.belsatro.sdk.util.view.contest.skin.component;

import com.belsatro.sdk.util.view.BelsatroProgressBar;

/**
 * The participant's share of the votes as a bar.
 */
public class ParticipantSkinVoteProgressBar extends ParticipantSkinComponent<BelsatroProgressBar> {

    public ParticipantSkinVoteProgressBar(BelsatroProgressBar view) {
        super(view);
    }
}
