package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.TextView;

/**
 * The user's own rating of the participant as text.
 */
public class ParticipantSkinRatingText extends ParticipantSkinComponent<TextView> {

    public ParticipantSkinRatingText(TextView view) {
        super(view);
    }
}
