/*
 * Holds a contest's rating rules, reached through BelsatroContestConfig.getRating, with a list of
 * per-sub-rating configs.
 */
package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Rating rules: stars, votes per participant, sub-ratings, step size ("none", "one", "half", "quarter").
 */
public class BelsatroRatingConfig extends RealmObject {
    private int maxRating;
    private int maxPerParticipant;
    private String stepSize;
    /**
     * allRatingsRequired and submitButton are plain flags; this class enforces neither.
     */
    private boolean allRatingsRequired;
    private boolean submitButton;
    private RealmList<BelsatroSubRatingConfig> subRatingConfigs;

    public BelsatroRatingConfig() {
    }

    public int getMaxRating() {
        return maxRating;
    }

    public int getMaxPerParticipant() {
        return maxPerParticipant;
    }

    public String getStepSize() {
        return stepSize;
    }

    public boolean isAllRatingsRequired() {
        return allRatingsRequired;
    }

    public boolean isSubmitButton() {
        return submitButton;
    }

    public RealmList<BelsatroSubRatingConfig> getSubRatingConfigs() {
        return subRatingConfigs;
    }

    /**
     * True only when the list exists and holds at least one config; a null list and an empty list
     * both count as no sub-ratings, so callers need not check for null.
     */
    public boolean hasSubRatings() {
        return subRatingConfigs != null && !subRatingConfigs.isEmpty();
    }
}
