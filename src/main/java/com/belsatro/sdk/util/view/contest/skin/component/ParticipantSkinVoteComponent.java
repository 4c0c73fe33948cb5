package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

/**
 * The view that votes for the participant when tapped.
 */
public class ParticipantSkinVoteComponent extends ParticipantSkinComponent<View> {

    public ParticipantSkinVoteComponent(View view) {
        super(view);
    }
}
