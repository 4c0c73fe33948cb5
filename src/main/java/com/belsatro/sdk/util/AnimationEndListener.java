package com.belsatro.sdk.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the target view (GONE) when a view animation or an animator ends, once.
 */
public class AnimationEndListener extends AnimatorListenerAdapter implements Animation.AnimationListener {

    private final View target;

    public AnimationEndListener(View target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // One-shot: an animator reused to show the view again must not hide it at its end.
        animation.removeListener(this);
        target.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        target.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
