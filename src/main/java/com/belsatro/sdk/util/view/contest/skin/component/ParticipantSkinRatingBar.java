package com.belsatro.sdk.util.view.contest.skin.component;

import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;

/**
 * The user's rating of the participant as stars.
 */
public class ParticipantSkinRatingBar extends ParticipantSkinComponent<BelsatroRatingBar> {

    public ParticipantSkinRatingBar(BelsatroRatingBar view) {
        super(view);
    }
}
