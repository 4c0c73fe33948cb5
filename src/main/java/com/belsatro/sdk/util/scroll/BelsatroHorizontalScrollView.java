/*
 * Switches touch scrolling on and off with one flag. While scrollingEnabled is false, both touch
 * hooks return false without calling the superclass, so no drag is intercepted from children and
 * none scrolls the view. Scrolling from code is not affected.
 */
package com.belsatro.sdk.util.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose touch scrolling can be switched off; scrollTo still works.
 */
public class BelsatroHorizontalScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled = true;

    public BelsatroHorizontalScrollView(Context context) {
        super(context);
    }

    public BelsatroHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit evaluation keeps the superclass from seeing the event at all while
        // disabled, so its drag tracking never starts.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

}
