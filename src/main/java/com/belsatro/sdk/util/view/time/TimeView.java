package com.belsatro.sdk.util.view.time;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Date;
import java.util.Locale;

/**
 * Text of a contest's time: the prefix (e.g. "RUNNING") with the time left to the end time, or an
 * override text in its place.
 */
public class TimeView extends AppCompatTextView {

    private String textPrefix;
    private String overrideText;
    private Date endTime;
    private final Runnable tick = this::showText;

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextPrefix(String textPrefix) {
        this.textPrefix = textPrefix;
        showText();
    }

    /**
     * Shows this text in place of the time; null shows the time again.
     */
    public void overrideText(String text) {
        this.overrideText = text;
        showText();
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
        showText();
    }

    /**
     * The override text, or the prefix with the time left ("2d 03:04:05"), again every second.
     */
    private void showText() {
        removeCallbacks(tick);
        if (overrideText != null) {
            setText(overrideText);
        } else if (endTime == null) {
            setText(textPrefix);
        } else {
            long left = Math.max(0, endTime.getTime() - System.currentTimeMillis()) / 1000;
            String time = (left >= 86400 ? left / 86400 + "d " : "")
                    + String.format(Locale.ROOT, "%02d:%02d:%02d", left / 3600 % 24, left / 60 % 60, left % 60);
            setText(textPrefix == null ? time : textPrefix + " " + time);
            if (left > 0) postDelayed(tick, 1000);
        }
    }
}
