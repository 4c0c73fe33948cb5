package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

/**
 * Play icon, shown when the participant has a video.
 */
public class ParticipantSkinVideoPlayButton extends ParticipantSkinComponent<View> {

    public ParticipantSkinVideoPlayButton(View view) {
        super(view);
    }
}
