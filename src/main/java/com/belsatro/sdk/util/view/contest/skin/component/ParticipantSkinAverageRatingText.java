package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.TextView;

/**
 * The participant's average rating as text.
 */
public class ParticipantSkinAverageRatingText extends ParticipantSkinComponent<TextView> {

    public ParticipantSkinAverageRatingText(TextView view) {
        super(view);
    }
}
