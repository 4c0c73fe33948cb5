package com.belsatro.sdk.db.realm.model.purchase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A purchase of the item with this key (a shop or contest key); status is e.g. "pending".
 */
public class BelsatroPurchaseData extends RealmObject {
    @PrimaryKey
    private String id;
    private String key;
    private String status;
    private String packageKey;
    private PurchaseSubscriptionData subscriptionData;

    public BelsatroPurchaseData() {
    }

    public String getStatus() {
        return status;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public PurchaseSubscriptionData getSubscriptionData() {
        return subscriptionData;
    }
}
