package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * One part of a participant skin (title, image, vote count, ...) bound to its view.
 */
public abstract class ParticipantSkinComponent<V extends View> {

    protected final V view;

    protected ParticipantSkinComponent(V view) {
        this.view = view;
    }

    /**
     * Shows the participant's part; style is the participant's style over the contest's.
     */
    public abstract void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style);
}
