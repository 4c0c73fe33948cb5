package com.belsatro.sdk.util.view.contest;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroMyVotes;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;

/**
 * Star rating bar of the contests. The rating change listener hears the user's changes only.
 */
public class BelsatroRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    public BelsatroRatingBar(Context context) {
        super(context);
    }

    public BelsatroRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(listener == null ? null : (bar, rating, fromUser) -> {
            if (fromUser) listener.onRatingChange(rating);
        });
    }

    /**
     * Number of stars; the step size stays as it was.
     */
    public void setMaxRating(int maxRating) {
        float stepSize = getStepSize();
        setNumStars(maxRating);
        setStepSize(stepSize);
    }

    public int getMaxRating() {
        return getNumStars();
    }

    public void setRatingEnabled(boolean enabled) {
        setIsIndicator(!enabled);
    }

    /**
     * Colour of the filled stars, from a colour resource.
     */
    public void setColorResource(int colorRes) {
        setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
    }

    /**
     * Colour of the empty stars.
     */
    public void setHollowColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Star colours for a dark background.
     */
    public void setDarkMode(boolean darkMode) {
        setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), darkMode ? R.color.belsatro_gold : R.color.belsatro_primary)));
    }

    /**
     * Shows the user's rating of the participant; it can be changed in a running contest without sub-ratings.
     */
    public void setupRating(BelsatroContestData contest, BelsatroParticipantData participant) {
        BelsatroRatingConfig config = contest.getContestConfig().getRating();
        if (config == null) return;
        setMaxRating(config.getMaxRating());
        BelsatroMyVotes myVotes = participant.getVoteCountData().getMyVotes();
        setRating(toStars(config, myVotes == null ? 0 : myVotes.getTotalCount()));
        boolean canRate = contest.isRunning() && !config.hasSubRatings();
        setRatingEnabled(canRate);
    }

    /** Votes (at most the votes per participant) as stars. */
    public static float toStars(BelsatroRatingConfig config, float votes) {
        return Math.min(votes, config.getMaxPerParticipant()) / config.getMaxPerParticipant() * config.getMaxRating();
    }
}
