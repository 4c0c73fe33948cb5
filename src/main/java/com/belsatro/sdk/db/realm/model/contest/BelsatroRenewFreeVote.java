package com.belsatro.sdk.db.realm.model.contest;

import io.realm.RealmObject;

/**
 * When free votes come back: a cooldown in milliseconds, or else a number of days.
 */
public class BelsatroRenewFreeVote extends RealmObject {
    private long cooldown;
    private long daysBetween;

    public BelsatroRenewFreeVote() {
    }

    public long getCooldown() {
        return cooldown;
    }

    public long getDaysBetween() {
        return daysBetween;
    }
}
