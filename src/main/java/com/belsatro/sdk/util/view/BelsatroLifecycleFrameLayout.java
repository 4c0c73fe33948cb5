/*
 * Gives its owner one teardown hook. The runnable, set through setOnDestroy or the public field,
 * runs after each detach from the window, so it runs again if the layout is attached and detached
 * again.
 */
package com.belsatro.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that runs an onDestroy action when it is detached from its window.
 */
public class BelsatroLifecycleFrameLayout extends FrameLayout {

    public Runnable onDestroy;

    public BelsatroLifecycleFrameLayout(Context context) {
        super(context);
    }

    public BelsatroLifecycleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDestroy(Runnable onDestroy) {
        this.onDestroy = onDestroy;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onDestroy != null) {
            onDestroy.run();
        }
    }
}
