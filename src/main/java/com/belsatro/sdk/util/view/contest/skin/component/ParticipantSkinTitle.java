package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.TextView;

/**
 * The participant's title.
 */
public class ParticipantSkinTitle extends ParticipantSkinComponent<TextView> {

    private Integer defaultTextColor;
    private Integer hiddenVisibility;

    public ParticipantSkinTitle(TextView view) {
        super(view);
    }

    /**
     * Text colour used when no style gives one.
     */
    public ParticipantSkinTitle setDefaultTextColor(int color) {
        this.defaultTextColor = color;
        return this;
    }

    /**
     * Visibility of the view while the value is hidden (View.GONE or View.INVISIBLE).
     */
    public ParticipantSkinTitle setHiddenVisibility(int visibility) {
        this.hiddenVisibility = visibility;
        return this;
    }
}
