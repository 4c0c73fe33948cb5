package com.belsatro.sdk.util.view.contest.skin.component;

import com.belsatro.sdk.util.view.contest.BelsatroVoteButton;

/**
 * The participant's vote button.
 */
public class ParticipantSkinVoteButton extends ParticipantSkinComponent<BelsatroVoteButton> {

    public ParticipantSkinVoteButton(BelsatroVoteButton view) {
        super(view);
    }
}
