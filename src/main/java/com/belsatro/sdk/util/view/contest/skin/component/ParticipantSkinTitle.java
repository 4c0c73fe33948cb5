/*
 * Shows the participant's title as HTML. The view is hidden when the title is empty and a hidden
 * visibility was configured, and the text is coloured from the style when a default colour was
 * given. Both options are set through the chained setters before binding.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;
import android.widget.TextView;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * The participant's title.
 */
public class ParticipantSkinTitle extends ParticipantSkinComponent<TextView> {

    /**
     * Null means no colour is applied at all.
     */
    private Integer defaultTextColor;
    /**
     * Null keeps the view visible even with an empty title.
     */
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

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        // An empty title alone does not hide the view. Both an empty title and a configured
        // visibility are needed.
        boolean hidden = CTextUtils.isEmpty(participant.getTitle()) && hiddenVisibility != null;
        // The Integer is unboxed only when hidden is true, which requires it to be non-null.
        view.setVisibility(hidden ? hiddenVisibility : View.VISIBLE);
        BelsatroUtil.text(view).html(participant.getTitle());
        // The style lookup runs only when a default is set, so without setDefaultTextColor the
        // style's colour is never applied either.
        if (defaultTextColor != null) view.setTextColor(style.getTextColor(defaultTextColor));
    }
}
