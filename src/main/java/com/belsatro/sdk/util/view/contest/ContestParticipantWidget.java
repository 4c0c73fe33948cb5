package com.belsatro.sdk.util.view.contest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

import java.util.List;

/**
 * A contest's participants, each shown in the contest's participant skin, below a header view.
 */
public class ContestParticipantWidget extends LinearLayout {

    private View header;
    private boolean voteListeningEnabled = true;

    public ContestParticipantWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ContestParticipantWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the view above the participants, in place of an earlier header.
     */
    public void setHeader(View header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        if (header != null) addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Turns the re-rendering on vote updates on or off (off while votes are being submitted).
     */
    public void isVoteListeningEnabled(boolean enabled) {
        this.voteListeningEnabled = enabled;
    }

    public void setContestData(BelsatroContestData contest, List<BelsatroParticipantData> participants) {
        throw new UnsupportedOperationException("J16 contest participants in the widget");
    }

    /**
     * Loads the contest again when the stored data is older than maxAge (ms).
     */
    public void loadContestData(long maxAge) {
        throw new UnsupportedOperationException("J16 contest participants in the widget");
    }

    public void toggleLoadingLayout(boolean loading) {
        throw new UnsupportedOperationException("J18 submit ratings: loading state");
    }

    public void scrollToFirstUnSubmitted() {
        throw new UnsupportedOperationException("J18 submit ratings: first unsubmitted participant");
    }
}
