/*
 * Loads the participant's image into the bound ImageView on each bind, after setting a default
 * scale type if one was given.
 */
package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.ImageView;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

/**
 * The participant's image.
 */
public class ParticipantSkinImage extends ParticipantSkinComponent<ImageView> {

    /**
     * Null until setDefaultScaleType is called; while null, update leaves the view's current scale
     * type alone.
     */
    private ImageView.ScaleType defaultScaleType;

    public ParticipantSkinImage(ImageView view) {
        super(view);
    }

    /**
     * Scale type used when the participant's image gives none.
     */
    public ParticipantSkinImage setDefaultScaleType(ImageView.ScaleType scaleType) {
        this.defaultScaleType = scaleType;
        return this;
    }

    @Override
    public void update(BelsatroContestData contest, BelsatroParticipantData participant, StyleUtilEngine style) {
        // This runs before the image chooser writes to the view, so any scale type the chooser
        // applies is not overwritten.
        if (defaultScaleType != null) view.setScaleType(defaultScaleType);
        participant.getImageChooser().to(view);
    }
}
