package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.TextView;

/**
 * The participant's vote count.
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
}
