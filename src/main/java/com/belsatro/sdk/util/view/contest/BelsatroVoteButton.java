/*
 * Wraps one Button in a FrameLayout and binds it to a contest and participant. setup writes the
 * label, enables the button only while the contest runs, and replaces the click handler with a
 * vote call. The last pair passed to setup is kept so setVoteCountVisible can redraw the label.
 */
package com.belsatro.sdk.util.view.contest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.vote.BelsatroVoteService;

/**
 * Vote button of a participant, with its vote count: a tap votes while the contest runs.
 */
public class BelsatroVoteButton extends FrameLayout {

    private final Button button;
    private boolean voteCountVisible = true;
    private BelsatroContestData contest;
    private BelsatroParticipantData participant;

    public BelsatroVoteButton(Context context) {
        this(context, null);
    }

    public BelsatroVoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        addView(button);
    }

    public void setVoteCountVisible(boolean visible) {
        this.voteCountVisible = visible;
        // Only redraws once setup has run. Before that the flag is just stored for the next setup.
        if (participant != null) setup(contest, participant);
    }

    /**
     * Shows "Vote" (with the participant's votes while the count is visible) for the participant.
     */
    public void setup(BelsatroContestData contest, BelsatroParticipantData participant) {
        this.contest = contest;
        this.participant = participant;
        long votes = participant.getVoteCountData().getTotalVoteCount();
        // For example, with 12 votes and the count visible the label is the vote string, a space
        // and 12. With the count hidden it is the string alone.
        button.setText(getContext().getString(R.string.belsatro_vote) + (voteCountVisible ? " " + votes : ""));
        // Re-evaluated on each setup, so a contest that stops running disables the button only
        // once setup is called again.
        button.setEnabled(contest.isRunning());
        button.setOnClickListener(v -> BelsatroVoteService.getInstance().vote(contest, participant));
    }
}
