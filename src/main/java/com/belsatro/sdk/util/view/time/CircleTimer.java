package com.belsatro.sdk.util.view.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle that empties as a countdown runs out (the free-vote renew timer).
 */
public class CircleTimer extends View {

    public interface OnTimerFinishesListener {
        void onTimerFinishes();
    }

    private OnTimerFinishesListener onTimerFinishesListener;

    public CircleTimer(Context context) {
        super(context);
    }

    public CircleTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when the countdown reaches its end.
     */
    public void setOnTimerFinishesListener(OnTimerFinishesListener listener) {
        this.onTimerFinishesListener = listener;
    }

    /**
     * Counts down to endTime (ms); the full circle stands for totalDuration (ms).
     */
    public void startTimer(long endTime, long totalDuration) {
        throw new UnsupportedOperationException("J17 free-vote renew timer");
    }
}
