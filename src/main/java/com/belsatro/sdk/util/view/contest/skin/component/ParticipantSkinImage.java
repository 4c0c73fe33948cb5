package com.belsatro.sdk.util.view.contest.skin.component;

import android.widget.ImageView;

/**
 * The participant's image.
 */
public class ParticipantSkinImage extends ParticipantSkinComponent<ImageView> {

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
}
