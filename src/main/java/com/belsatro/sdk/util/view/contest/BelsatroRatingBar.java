package com.belsatro.sdk.util.view.contest;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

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
        throw new UnsupportedOperationException("J24 rating result skin: dark mode");
    }

    /**
     * Shows the user's own rating of the participant and sends the rating when the user changes it.
     */
    public void setupRating(BelsatroContestData contest, BelsatroParticipantData participant) {
        throw new UnsupportedOperationException("J21 single rating");
    }
}
