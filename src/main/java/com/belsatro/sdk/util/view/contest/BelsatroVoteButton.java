package com.belsatro.sdk.util.view.contest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Vote button of a participant, with its vote count.
 */
public class BelsatroVoteButton extends FrameLayout {

    private boolean voteCountVisible = true;

    public BelsatroVoteButton(Context context) {
        super(context);
    }

    public BelsatroVoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoteCountVisible(boolean visible) {
        this.voteCountVisible = visible;
    }
}
