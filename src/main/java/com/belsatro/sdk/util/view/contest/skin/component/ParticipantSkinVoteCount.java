package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;
import android.widget.TextView;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * The participant's vote count; hidden while the contest hides votes.
 */
public class ParticipantSkinVoteCount extends ParticipantSkinComponent<TextView> {

    private Integer defaultTextColor;
    private Integer hiddenVisibility;

    public ParticipantSkinVoteCount(TextView view) {
        super(view);
    }

    /**
     * Text colour used when no style gives one.
     */
    public ParticipantSkinVoteCount setDefaultTextColor(int color) {
        this.defaultTextColor = color;
        return this;
    }

    /**
     * Visibility of the view while the value is hidden (View.GONE or View.INVISIBLE).
     */
    public ParticipantSkinVoteCount setHiddenVisibility(int visibility) {
        this.hiddenVisibility = visibility;
        return this;
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        view.setVisibility(contest.isVotesHidden() ? (hiddenVisibility != null ? hiddenVisibility : View.INVISIBLE) : View.VISIBLE);
        BelsatroUtil.text(view).formatNumber(participant.getVoteCountData().getTotalVoteCount());
        if (defaultTextColor != null) view.setTextColor(style.getTextColor(defaultTextColor));
    }
}
