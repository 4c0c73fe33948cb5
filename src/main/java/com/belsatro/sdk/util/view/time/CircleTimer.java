/*
 * Draws a ring arc sized by the time left before endTime, as a share of totalDuration. startTimer
 * cancels any pending tick and ticks at once. Each tick invalidates the view, reposts itself while
 * time remains and otherwise calls the listener. onDraw reads the clock on every draw.
 */
package com.belsatro.sdk.util.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belsatro.sdk.R;
import com.belsatro.sdk.service.settings.BelsatroSettings;

/**
 * Circle that empties as a countdown runs out (the free-vote renew timer).
 */
public class CircleTimer extends View {

    public interface OnTimerFinishesListener {
        void onTimerFinishes();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A single instance, so removeCallbacks can find and cancel the pending tick.
     */
    private final Runnable tick = this::tick;
    private OnTimerFinishesListener onTimerFinishesListener;
    private long endTime;
    private long totalDuration;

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
        this.endTime = endTime;
        this.totalDuration = totalDuration;
        removeCallbacks(tick);
        tick();
    }

    /**
     * Time left (ms), 0 once the countdown has ended.
     */
    public long getTimeLeft() {
        return Math.max(0, endTime - System.currentTimeMillis());
    }

    private void tick() {
        invalidate();
        long left = getTimeLeft();
        if (left > 0) {
            // Waits at most one second, or just the time left: with 2500 ms left the next waits
            // are about 1000, 1000 and 500 ms.
            postDelayed(tick, Math.min(1000, left));
        } else if (onTimerFinishesListener != null) {
            onTimerFinishesListener.onTimerFinishes();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = getWidth() / 20f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inset * 2);
        paint.setColor(BelsatroSettings.getColor(R.color.belsatro_primary));
        // Capped at totalDuration so the sweep stays within a full circle. 15 s left of 60 s
        // sweeps 90 degrees clockwise from the top, and a non-positive duration gives a zero
        // sweep.
        float sweep = totalDuration <= 0 ? 0 : 360f * Math.min(getTimeLeft(), totalDuration) / totalDuration;
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, sweep, false, paint);
    }
}
