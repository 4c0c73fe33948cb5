package com.belsatro.sdk.util.view.contest;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.contest.ordering.ContestOrderingAdapter;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.BelsatroEventService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.view.contest.skin.AbstractParticipantSkin;
import com.belsatro.sdk.util.view.contest.skin.reaction.ReactionParticipantSkin;
import com.belsatro.sdk.util.view.contest.skin.result.ResultParticipantSkin;
import com.belsatro.sdk.util.view.contest.skin.result.ResultRatingParticipantSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * A contest's participants, each shown in the contest's participant skin (in an ordering contest,
 * rows to rank), below a header view, in a scrolling list.
 */
public class ContestParticipantWidget extends FrameLayout {

    /** Nested, so the ordering list inside it is measured with all its rows. */
    private final NestedScrollView scrollView;
    private final LinearLayout list;
    private final List<AbstractParticipantSkin> skins = new ArrayList<>();
    private View header;
    private boolean voteListeningEnabled = true;
    private BelsatroContestData contest;
    private ContestOrderingAdapter ordering;
    private Button saveButton;

    public ContestParticipantWidget(Context context) {
        this(context, null);
    }

    public ContestParticipantWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new NestedScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the view above the participants, in place of an earlier header.
     */
    public void setHeader(View header) {
        if (this.header != null) list.removeView(this.header);
        this.header = header;
        if (header != null) list.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Turns the re-rendering on data updates (which follow votes) on or off (off while votes are
     * being submitted).
     */
    public void setVoteListeningEnabled(boolean enabled) {
        this.voteListeningEnabled = enabled;
    }

    /**
     * Shows the participants in the contest's skin (rating result for a rating contest, reaction
     * for a running "inline" one, else result); rows of the same participants and skin are updated.
     */
    public void setContestData(BelsatroContestData contest, List<BelsatroParticipantData> participants) {
        if (!voteListeningEnabled) return;
        this.contest = contest;
        if ("ordering".equals(contest.getContestType())) {
            showOrdering(contest, participants);
            return;
        }
        Class<?> skinType = contest.getContestConfig().getRating() != null ? ResultRatingParticipantSkin.class
                : contest.isRunning() && "inline".equals(contest.getSkinType()) ? ReactionParticipantSkin.class : ResultParticipantSkin.class;
        boolean same = skins.size() == participants.size();
        for (int i = 0; same && i < skins.size(); i++) {
            same = skins.get(i).getClass() == skinType && skins.get(i).getParticipant().getKey().equals(participants.get(i).getKey());
        }
        if (!same) {
            clearRows();
            for (int i = 0; i < participants.size(); i++) {
                AbstractParticipantSkin skin = skinType == ResultRatingParticipantSkin.class ? new ResultRatingParticipantSkin()
                        : skinType == ReactionParticipantSkin.class ? new ReactionParticipantSkin() : new ResultParticipantSkin();
                FrameLayout row = new FrameLayout(getContext());
                list.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                skin.attach(row);
                skins.add(skin);
            }
        }
        for (int i = 0; i < participants.size(); i++) {
            BelsatroParticipantData participant = BelsatroVoteService.getInstance().withPendingVote(participants.get(i));
            skins.get(i).update(participant, contest, participant.getRunningNumber() > 0 ? String.valueOf(participant.getRunningNumber()) : "");
        }
    }

    /**
     * An ordering contest: the participants in a list the user ranks by dragging, and a save button.
     */
    private void showOrdering(BelsatroContestData contest, List<BelsatroParticipantData> participants) {
        if (ordering == null) {
            clearRows();
            ordering = new ContestOrderingAdapter(getContext() instanceof Activity ? (Activity) getContext() : null);
            RecyclerView recycler = new RecyclerView(getContext());
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(ordering);
            list.addView(recycler, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            saveButton = new Button(getContext());
            saveButton.setText(R.string.belsatro_save);
            // Signed out, the ranks stay as stored and the vote service's not-signed-in listener is told.
            saveButton.setOnClickListener(v -> {
                if (BelsatroSettings.user().isLoggedIn()) {
                    ordering.saveVotes(success -> saveButton.setText(R.string.belsatro_saved));
                } else {
                    BelsatroVoteService.getInstance().onUnAuthorizedVote(ordering.contestKey);
                }
            });
            list.addView(saveButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        saveButton.setEnabled(contest.isRunning());
        ordering.clear();
        ordering.clearHeaders();
        ordering.setContest(contest, new ArrayList<>(participants));
        ordering.notifyDataSetChanged();
    }

    /**
     * Loads the contest again when the stored data is older than maxAge (ms).
     */
    public void loadContestData(long maxAge) {
        if (contest == null) return;
        ContestDataLoader.init(getContext(), contest.getKey())
                .setNeedsParticipantList(true)
                .setDataUpdateInterval(maxAge)
                .setOnDataListener(this::setContestData)
                .load();
    }

    /** Dims the list while loading. */
    public void toggleLoadingLayout(boolean loading) {
        scrollView.setAlpha(loading ? 0.5f : 1f);
    }

    /**
     * Scrolls to the first participant not rated and has the rows highlight the ones not rated (event 56).
     */
    public void scrollToFirstUnSubmitted() {
        for (AbstractParticipantSkin skin : skins) {
            if (!skin.getParticipant().getVoteCountData().hasVoted()) {
                scrollView.smoothScrollTo(0, skin.getParentView().getTop());
                break;
            }
        }
        BelsatroEventService.getInstance().send(56, contest == null ? null : contest.getKey());
    }

    private void clearRows() {
        for (AbstractParticipantSkin skin : skins) {
            list.removeView(skin.getParentView());
            skin.onDestroy(null);
        }
        skins.clear();
    }
}
