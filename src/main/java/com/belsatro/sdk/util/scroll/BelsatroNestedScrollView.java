package com.belsatro.sdk.util.scroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * Nested scroll view of the SDK's layouts (e.g. the participant pager's bottom sheet).
 */
public class BelsatroNestedScrollView extends NestedScrollView {

    public BelsatroNestedScrollView(Context context) {
        super(context);
    }

    public BelsatroNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
