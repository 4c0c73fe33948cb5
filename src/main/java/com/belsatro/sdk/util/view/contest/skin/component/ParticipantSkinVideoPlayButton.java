/*
 * Shows or removes a play icon depending on whether the participant's video data holds a video.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * Play icon, shown when the participant has a video.
 */
public class ParticipantSkinVideoPlayButton extends ParticipantSkinComponent<View> {

    public ParticipantSkinVideoPlayButton(View view) {
        super(view);
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        // The raw getVideo value goes to the static hasVideo helper. GONE rather than INVISIBLE
        // removes the icon's space when there is no video.
        view.setVisibility(BelsatroVideoData.hasVideo(participant.getVideo()) ? View.VISIBLE : View.GONE);
    }
}
