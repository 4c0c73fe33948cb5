/*
 * Pairs a RatingBottomFragment with a BelsatroRatingScrollFragment as the participant controls for
 * rating contests, with no top fragment. The scroll fragment's running vote total is fed into the
 * bottom fragment's sub average bar. updateControls gives both fragments the same contest and
 * participant and then refreshes each one.
 */
package com.belsatro.sdk.activity.contest.vote.controls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;

public final class RatingParticipantControls implements BelsatroParticipantControls {

    public final RatingBottomFragment bottomFragment;
    public final BelsatroRatingScrollFragment scrollFragment;

    public RatingParticipantControls() {
        this.bottomFragment = new RatingBottomFragment();
        this.scrollFragment = new BelsatroRatingScrollFragment();
        // The total from each sub rating edit goes to onTotalRatingChange.
        scrollFragment.resultListener = this::onTotalRatingChange;
    }

    /**
     * Uses the same cap and scaling as the bottom fragment's own summary: 7 votes with 10 per
     * participant and a max rating of 5 gives 3.5. A null total, or a bottom fragment without a
     * participant, contest or rating config, leaves the bar unchanged.
     */
    public void onTotalRatingChange(@Nullable Integer votes) {
        if (votes != null) {
            RatingBottomFragment bottom = bottomFragment;
            bottom.d("onTotalRatingChange: %d", votes);
            if (bottom.participant != null) {
                BelsatroContestData contestData = bottom.contestData;
                if (contestData != null) {
                    BelsatroRatingConfig ratingConfig = contestData.getContestConfig().getRating();
                    if (ratingConfig != null) {
                        float totalVotes = votes;
                        float rating = 0f;
                        if (totalVotes != 0f) {
                            float maxVotes = ratingConfig.getMaxPerParticipant();
                            rating = Math.min(totalVotes, maxVotes) / maxVotes * ratingConfig.getMaxRating();
                        }
                        bottom.subAverageRatingBar.setRating(rating);
                        bottom.d("onTotalRatingChange: %f", rating);
                        bottom.subAverageText.setText(String.format("%.1f", rating));
                    }
                }
            }
        }
    }

    @Override
    public Fragment attachBottom() {
        return bottomFragment;
    }

    @Override
    public Fragment attachScroll() {
        return scrollFragment;
    }

    @Override
    public void updateControls(@NonNull BelsatroContestData contestData, @NonNull BelsatroParticipantData participant, int position) {
        // The bottom fragment is filled and refreshed first, then the scroll fragment, and both
        // receive the same contest and participant.
        bottomFragment.participantIndex = position;
        bottomFragment.contestData = contestData;
        bottomFragment.participant = participant;
        bottomFragment.updateContent();

        scrollFragment.contestData = contestData;
        scrollFragment.participant = participant;
        scrollFragment.updateContent();
    }

    @Override
    public Fragment attachTop() {
        return null;
    }
}
