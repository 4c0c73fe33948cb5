package com.belsatro.sdk.db.realm.model.purchase;

import io.realm.RealmObject;

import java.util.Date;

/**
 * The state of a bought subscription: expiry, grace period end and auto-renew.
 */
public class PurchaseSubscriptionData extends RealmObject {
    private Date expiration;
    private Date graceEnd;
    private boolean autoRenew;

    public PurchaseSubscriptionData() {
    }

    public Date getExpiration() {
        return expiration;
    }

    public Date getGraceEnd() {
        return graceEnd;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean hasAccess() {
        Date now = new Date();
        return (expiration != null && now.before(expiration)) || inGracePeriod();
    }

    /**
     * Past the expiry, but before the end of the grace period.
     */
    public boolean inGracePeriod() {
        Date now = new Date();
        return expiration != null && graceEnd != null && !now.before(expiration) && now.before(graceEnd);
    }
}
