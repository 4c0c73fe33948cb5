/*
 * Carries a single integer, maxContest, reached through BelsatroContestConfig.getFree.
 */
package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;

/**
 * Free votes of a contest.
 */
public class BelsatroFreeVoteConfig extends RealmObject {
    private int maxContest;

    public BelsatroFreeVoteConfig() {
    }

    public int getMaxContest() {
        return maxContest;
    }
}
