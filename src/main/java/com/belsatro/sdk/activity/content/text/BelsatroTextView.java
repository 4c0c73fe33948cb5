/*
 * Adds nothing to TextView; its three constructors pass straight to the platform ones, so it can
 * be built in code or inflated from XML, with or without a style.
 */
package com.belsatro.sdk.activity.content.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The SDK's text view for content screens.
 */
public class BelsatroTextView extends TextView {

    public BelsatroTextView(Context context) {
        super(context);
    }

    public BelsatroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsatroTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
