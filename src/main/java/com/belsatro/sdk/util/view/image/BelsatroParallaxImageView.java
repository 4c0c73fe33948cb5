package com.belsatro.sdk.util.view.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Header image that moves slower than the list it scrolls with: by up to the parallax range,
 * counted from the given top offset (e.g. below the toolbar).
 */
public class BelsatroParallaxImageView extends AppCompatImageView {

    private int parallax;
    private int parallaxTopOffset;

    public BelsatroParallaxImageView(Context context) {
        super(context);
    }

    public BelsatroParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Range of the parallax shift (px).
     */
    public void setParallax(int parallax) {
        this.parallax = parallax;
    }

    /**
     * Screen offset (px) where the shift starts.
     */
    public void setParallaxTopOffset(int parallaxTopOffset) {
        this.parallaxTopOffset = parallaxTopOffset;
    }
}
