package com.belsatro.sdk.util.view.contest.skin.component;

import android.view.View;

/**
 * One part of a participant skin (title, image, vote count, ...) bound to its view.
 */
public abstract class ParticipantSkinComponent<V extends View> {

    protected final V view;

    protected ParticipantSkinComponent(V view) {
        this.view = view;
    }
}
