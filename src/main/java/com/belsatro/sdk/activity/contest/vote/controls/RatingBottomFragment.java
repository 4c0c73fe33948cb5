/*
 * Shows the bottom rating panel for one participant: its number and title, an editable rating bar
 * when the contest has no sub ratings, a summary bar of the user's own sub rating votes when it
 * has them, and the average rating across voters. contestData, participant and participantIndex
 * are set from outside before updateContent runs. updateContent registers voteListener with
 * BelsatroVoteService under the current contest and participant keys, and the listener stores the
 * reported data and redraws. onPause and onResume remove and re-add that registration, and edits
 * on the main bar go straight to the vote service through ratingChangeListener.
 */
package com.belsatro.sdk.activity.contest.vote.controls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.db.realm.model.contest.BelsatroSubRating;
import com.belsatro.sdk.db.realm.model.contest.VoteCountData;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.service.vote.VoteListener;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;

import io.realm.RealmList;

/**
 * This fragment handles the rating controls in the bottom area.
 */
public class RatingBottomFragment extends BelsatroContentFragment {

    /**
     * Zero-based position, shown as position plus one when the participant has no number string.
     */
    public int participantIndex;
    public BelsatroContestData contestData;
    public BelsatroParticipantData participant;

    public TextView numberText;
    public TextView titleText;
    public ViewGroup subAverageLayout;
    public BelsatroRatingBar subAverageRatingBar;
    public BelsatroRatingBar ratingBar;
    public TextView subAverageText;
    public View averageRatingLayout;
    public BelsatroRatingBar averageRatingBar;
    public TextView averageRatingText;
    public TextView userCountText;
    /** The contest and participant keys that updateContent registered the vote listener under. */
    public String[] listenedKeys;

    /* used to set the rating on the backend */
    public final BelsatroRatingBar.OnRatingChangeListener ratingChangeListener = newRating -> {
        if (contestData == null) {
            return;
        }
        BelsatroRatingConfig ratingConfig = contestData.getContestConfig().getRating();
        if (ratingConfig != null && !ratingConfig.hasSubRatings()) {
            // Converts the bar value to votes: a rating of 4 out of a max rating of 5, with 10
            // votes per participant, gives 8. Only contests without sub ratings send from here;
            // sub rating votes are sent by the scroll fragment.
            int votes = (int) ((newRating / ratingConfig.getMaxRating()) * ratingConfig.getMaxPerParticipant());
            BelsatroVoteService.getInstance().setRating(contestData.getKey(), participant.getKey(), votes, null, null, null);
        }
    };

    /**
     * Replaces the fragment's contest and participant with the data the service reports, then
     * redraws.
     */
    public final VoteListener voteListener = (contestData, participant, participantIndex) -> {
        this.contestData = contestData;
        this.participant = participant;
        updateContent();
    };

    @Override
    public final int getLayout() {
        return R.layout.belsatro_rating_bottom_fragment;
    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstanceState) {
        ratingBar = findViewById(R.id.belsatro_rating_bottom_fragment_rating_bar);
        numberText = findViewById(R.id.belsatro_rating_bottom_fragment_number_text);
        titleText = findViewById(R.id.belsatro_rating_bottom_fragment_title_text);

        /* Sub-ratings */
        subAverageLayout = findViewById(R.id.belsatro_rating_bottom_fragment_sub_average_layout);
        subAverageRatingBar = findViewById(R.id.belsatro_rating_bottom_fragment_sub_average_rating_bar);
        subAverageText = findViewById(R.id.belsatro_rating_bottom_fragment_sub_average_text);

        /* Average rating */
        averageRatingText = findViewById(R.id.belsatro_rating_bottom_fragment_average_rating_text);
        averageRatingLayout = findViewById(R.id.belsatro_rating_bottom_fragment_average_rating_layout);
        averageRatingBar = findViewById(R.id.belsatro_rating_bottom_fragment_average_rating_bar);
        userCountText = findViewById(R.id.belsatro_rating_bottom_fragment_user_count);

        subAverageRatingBar.setEnabled(false);
        averageRatingBar.setEnabled(false);
        averageRatingBar.setColorResource(R.color.belsatro_gold);

        ratingBar.setOnRatingChangeListener(ratingChangeListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (contestData != null && participant != null) {
            // Stops vote updates while paused; onResume registers again under the current keys.
            BelsatroVoteService.getInstance().removeListener(contestData.getKey(), participant.getKey(), voteListener);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (contestData != null && participant != null) {
            BelsatroVoteService.getInstance().addVoteListener(contestData.getKey(), participant.getKey(), voteListener);
        }
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, Bundle arguments) {
        if (participant == null || contestData == null) {
            return;
        }

        BelsatroRatingConfig ratingConfig = contestData.getContestConfig().getRating();
        if (ratingConfig == null) {
            return;
        }

        if (contestData != null && participant != null) {
            // A registration for an earlier participant is replaced.
            if (listenedKeys != null) BelsatroVoteService.getInstance().removeListener(listenedKeys[0], listenedKeys[1], voteListener);
            // The keys are stored so the next call can remove exactly this registration, even
            // after the participant has changed.
            listenedKeys = new String[]{contestData.getKey(), participant.getKey()};
            BelsatroVoteService.getInstance().addVoteListener(contestData.getKey(), participant.getKey(), voteListener);
        }

        // An empty number string falls back to the one-based position: index 0 shows "1".
        String participantNumberString = this.participant != null ? this.participant.getNumberString() : "";
        if (TextUtils.isEmpty(participantNumberString)) {
            participantNumberString = String.valueOf(participantIndex + 1);
        }

        // The number is hidden when participants are ordered by most votes.
        if (FetchContestParticipants.ParticipantOrder.MOST_VOTED.apiString.equals(contestData.getContestConfig().getParticipantOrder())) {
            numberText.setVisibility(View.GONE);
            numberText.setText(null);
        } else {
            numberText.setText(participantNumberString);
            numberText.setVisibility(View.VISIBLE);
        }
        numberText.setText(participantNumberString);

        String title = participant.getTitle();
        if (title != null) {
            BelsatroUtil.text(titleText).html(title);
        } else {
            titleText.setText(null);
        }

        /* --- Rating --- */
        /* widget for set the vote for all type of cases */
        ratingBar.setVisibility(ratingConfig.hasSubRatings() ? View.GONE : View.VISIBLE);
        // Only the plain rating bar is set up from the stored vote; when the contest has sub
        // ratings the bar stays hidden.
        if (!ratingConfig.hasSubRatings()) {
            ratingBar.setupRating(contestData, participant);
        }

        // The sub average panel's visibility is applied later through the view's message queue
        // rather than immediately.
        subAverageLayout.post(() -> {
            subAverageLayout.setVisibility(ratingConfig.hasSubRatings() ? View.VISIBLE : View.GONE);
        });

        if (ratingConfig.hasSubRatings()) {
            // The user's own sub rating votes are summed into one total.
            RealmList<BelsatroSubRating> subRatings = participant.getVoteCountData().getMyVotes().getSubRatings();
            float userRating = 0;
            if (subRatings != null) {
                for (int i = 0; i < subRatings.size(); i++) {
                    BelsatroSubRating subRating = subRatings.get(i);
                    if (subRating != null) {
                        userRating += subRating.getValue();
                    }
                }
            }
            // The total is capped at the per-participant maximum and scaled to the bar: 12 votes
            // with a maximum of 10 and a max rating of 5 is capped to 10 and shows 5.0. A total of
            // zero stays 0.
            int votes = (int) userRating;
            if (votes != 0) {
                float maxVotes = ratingConfig.getMaxPerParticipant();
                votes = Math.min(votes, (int) maxVotes);
                userRating = votes / maxVotes * ratingConfig.getMaxRating();
            }
            subAverageRatingBar.setRating(userRating);
            subAverageText.setText(String.format("%.1f", userRating));
        }
        updateAverages();
    }

    public final void updateAverages() {
        if (contestData == null || participant == null) {
            return;
        }

        BelsatroRatingConfig ratingConfig = contestData.getContestConfig().getRating();
        if (ratingConfig == null) {
            return;
        }

        VoteCountData voteCountData = participant.getVoteCountData();
        long userCount = voteCountData.getUniqueVoterCount();
        // Dividing by at least 1 avoids a division by zero; with zero voters the total itself
        // becomes the average.
        float average = ((float) voteCountData.getTotalVoteCount() / Math.max(userCount, 1L));
        // Scales votes per voter to the bar: 45 votes from 5 voters is 9, and with 10 votes per
        // participant and a max rating of 5 this shows 4.5.
        average = average / ratingConfig.getMaxPerParticipant() * ratingConfig.getMaxRating();
        averageRatingBar.setRating(average);
        averageRatingText.setText(String.format("%.1f", average));
        BelsatroUtil.text(userCountText).formatNumber(userCount);

        // Hidden votes hide the average. When every rating is required, the average stays hidden
        // until the service reports all ratings submitted, and then the user's own bar is locked.
        // In other cases this method leaves the layout's visibility as it is.
        if (contestData.isVotesHidden()) {
            averageRatingLayout.setVisibility(View.GONE);
        } else {
            if (ratingConfig.isAllRatingsRequired()) {
                averageRatingLayout.setVisibility(View.GONE);
                BelsatroVoteService.getInstance().isAllSubmitted(contestData, submitted -> {
                    boolean show = Boolean.TRUE.equals(submitted);
                    averageRatingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    ratingBar.setRatingEnabled(!show);
                });
            }
        }
    }
}
