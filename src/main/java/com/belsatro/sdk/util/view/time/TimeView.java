package com.belsatro.sdk.util.view.time;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Date;

/**
 * Text of a contest's time: the prefix (e.g. "RUNNING") with the time left to the end time, or an
 * override text in its place.
 */
public class TimeView extends AppCompatTextView {

    private String textPrefix;
    private String overrideText;
    private Date endTime;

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

    private void showText() {
        if (overrideText != null) {
            setText(overrideText);
        } else if (endTime == null) {
            setText(textPrefix);
        } else {
            throw new UnsupportedOperationException("J16 contest state card: time left");
        }
    }
}
