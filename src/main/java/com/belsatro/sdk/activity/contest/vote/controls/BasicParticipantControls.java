/*
 * Gives the participant pager a bottom area only, since the top and scroll slots are null. One
 * VoteFragment is shared by all pages. updateControls stores the contest and participant on it and
 * rebinds. bind does nothing until onCreateView has built the views, and onCreateView then binds
 * whatever data was stored before.
 */
package com.belsatro.sdk.activity.contest.vote.controls;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.contest.BelsatroVoteButton;

/**
 * Controls of the participant pager for contests without a rating config: the participant's title
 * and its vote button in the bottom area.
 */
public final class BasicParticipantControls implements BelsatroParticipantControls {

    /**
     * One fragment shared by all positions; each updateControls call replaces the data it shows.
     */
    public final VoteFragment bottomFragment = new VoteFragment();

    @Override
    public Fragment attachTop() {
        return null;
    }

    @Override
    public Fragment attachBottom() {
        return bottomFragment;
    }

    @Override
    public Fragment attachScroll() {
        return null;
    }

    @Override
    public void updateControls(BelsatroContestData contestData, BelsatroParticipantData participantData, int position) {
        // The contest must be set whenever a participant is, because bind reads the contest config
        // without a check.
        bottomFragment.contest = contestData;
        bottomFragment.participant = participantData;
        bottomFragment.bind();
    }

    /**
     * Title and vote button (with the votes unless the contest hides them; none without free votes).
     */
    public static final class VoteFragment extends Fragment {

        public BelsatroContestData contest;
        public BelsatroParticipantData participant;
        public TextView titleText;
        public BelsatroVoteButton voteButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            titleText = new TextView(inflater.getContext());
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(18);
            voteButton = new BelsatroVoteButton(inflater.getContext());
            layout.addView(titleText);
            layout.addView(voteButton);
            // Binds here as well, for data that updateControls stored before the views existed.
            bind();
            return layout;
        }

        public void bind() {
            // Until onCreateView has run titleText is null, so a bind from updateControls is
            // skipped and done later from onCreateView.
            if (titleText == null || participant == null) return;
            BelsatroUtil.text(titleText).html(participant.getTitle());
            // The button is shown only when the contest config has a free-votes value; a null one
            // hides it.
            voteButton.setVisibility(contest.getContestConfig().getFree() == null ? View.GONE : View.VISIBLE);
            voteButton.setVoteCountVisible(!contest.isVotesHidden());
            voteButton.setup(contest, participant);
        }
    }
}
