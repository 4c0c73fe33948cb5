package com.belsatro.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

/**
 * RelativeLayout that follows the lifecycle of the fragment or activity holding it: onResume and
 * onPause are called with it, and the onDestroy runnable runs when it is destroyed.
 */
public class BelsatroLifecycleRelativeLayout extends RelativeLayout {

    private LifecycleOwner lifecycleOwner;
    private Runnable onDestroy;

    private final LifecycleEventObserver lifecycleObserver = (owner, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume(owner);
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause(owner);
        } else if (event == Lifecycle.Event.ON_DESTROY && onDestroy != null) {
            onDestroy.run();
        }
    };

    public BelsatroLifecycleRelativeLayout(Context context) {
        super(context);
    }

    public BelsatroLifecycleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsatroLifecycleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The owner of the nearest fragment view above this layout, else the activity; null while
     * neither is known. The first call starts observing it.
     */
    public LifecycleOwner getLifecycleOwner() {
        if (lifecycleOwner == null) {
            LifecycleOwner owner = ViewTreeLifecycleOwner.get(this);
            if (owner == null && getContext() instanceof LifecycleOwner) owner = (LifecycleOwner) getContext();

            if (owner != null) {
                lifecycleOwner = owner;
                owner.getLifecycle().addObserver(lifecycleObserver);
            }
        }

        return lifecycleOwner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getLifecycleOwner();
    }

    public void onResume(LifecycleOwner owner) {
    }

    public void onPause(LifecycleOwner owner) {
    }

    /**
     * Runs onDestroy when the lifecycle owner is destroyed.
     */
    public void setOnDestroy(Runnable onDestroy) {
        this.onDestroy = onDestroy;
    }

}
