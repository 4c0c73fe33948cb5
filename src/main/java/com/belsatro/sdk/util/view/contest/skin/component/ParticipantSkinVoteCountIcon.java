package com.belsatro.sdk.util.view.contest.skin.component;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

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

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        int votedColor = style.getPrimaryColor(BelsatroSettings.getColor(R.color.belsatro_primary));
        boolean voted = participant.getVoteCountData().hasVoted();
        view.setImageTintList(ColorStateList.valueOf(voted || notVotedColor == null ? votedColor : notVotedColor));
    }
}
