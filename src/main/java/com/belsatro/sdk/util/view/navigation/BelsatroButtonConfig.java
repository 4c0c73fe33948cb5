package com.belsatro.sdk.util.view.navigation;

import android.view.View;

/**
 * A toolbar button: its id, text, icon and click. Built with create(id) and the setters.
 */
public final class BelsatroButtonConfig {

    public final String id;
    public String text;
    public boolean hideTextInToolbar;
    public int imageRes;
    public View.OnClickListener onClickListener;

    private BelsatroButtonConfig(String id) {
        this.id = id;
    }

    public static BelsatroButtonConfig create(String id) {
        return new BelsatroButtonConfig(id);
    }

    public BelsatroButtonConfig setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * True shows only the icon in the toolbar.
     */
    public BelsatroButtonConfig setHideTextInToolbar(boolean hideTextInToolbar) {
        this.hideTextInToolbar = hideTextInToolbar;
        return this;
    }

    /**
     * Drawable resource of the icon.
     */
    public BelsatroButtonConfig setImageRes(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public BelsatroButtonConfig setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
