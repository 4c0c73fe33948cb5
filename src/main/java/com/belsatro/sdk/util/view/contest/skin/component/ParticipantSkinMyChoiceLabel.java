package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

/**
 * The "my choice" label, shown on the participant the user voted for.
 */
public class ParticipantSkinMyChoiceLabel extends ParticipantSkinComponent<View> {

    public ParticipantSkinMyChoiceLabel(View view) {
        super(view);
    }
}
