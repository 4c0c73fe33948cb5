package com.belsatro.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar of the SDK's views (e.g. a participant's share of the votes).
 */
public class BelsatroProgressBar extends ProgressBar {

    public BelsatroProgressBar(Context context) {
        super(context);
    }

    public BelsatroProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
