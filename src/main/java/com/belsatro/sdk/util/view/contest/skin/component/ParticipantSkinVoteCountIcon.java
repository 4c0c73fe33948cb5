package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.ImageView;

/**
 * Icon beside the vote count, coloured by whether the user voted for the participant.
 */
public class ParticipantSkinVoteCountIcon extends ParticipantSkinComponent<ImageView> {

    private Integer notVotedColor;

    public ParticipantSkinVoteCountIcon(ImageView view) {
        super(view);
    }

    /**
     * Icon colour while the user has not voted for the participant.
     */
    public ParticipantSkinVoteCountIcon setNotVotedColor(int color) {
        this.notVotedColor = color;
        return this;
    }
}
