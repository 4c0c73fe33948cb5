/*
 * An ImageView that can clip itself to a circle and can derive its height from its width. onDraw
 * reads the modifier bits and onMeasure reads the ratio; each setter triggers the matching pass.
 */
package com.belsatro.sdk.util.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with modifiers (MODIFIER_CIRCLE crops the image to a circle) and an optional
 * width:height aspect ratio that sets the height from the measured width.
 */
public class BelsatroModifiableImageView extends ImageView {

    /**
     * A bit tested with & in onDraw, so it can share imageModifiers with other bits.
     */
    public static final int MODIFIER_CIRCLE = 1;

    public int imageModifiers = 0;
    public float aspectRatio = 0f;
    public final Path clipPath = new Path();

    public BelsatroModifiableImageView(Context context) {
        super(context);
    }

    public BelsatroModifiableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsatroModifiableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageModifiers(int imageModifiers) {
        this.imageModifiers = imageModifiers;
        invalidate();
    }

    /**
     * 0 turns the ratio off.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0f) {
            int width = getMeasuredWidth();
            // The measured height is replaced: a measured width of 300 px with a ratio of 1.5
            // gives round(300 / 1.5) = 200 px.
            setMeasuredDimension(width, Math.round(width / aspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((imageModifiers & MODIFIER_CIRCLE) != 0) {
            // The shorter side keeps the circle inside the view: a 200×100 view gets radius 50,
            // centred at (100, 50).
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            clipPath.reset();
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
            // save and restore limit the clip to this one image draw.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
