package com.belsatro.sdk.service.purchase;

import android.content.Context;

import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;

/**
 * Billing connection of the shop screens. Response codes follow Play Billing's
 * BillingResponseCode (-3..8).
 */
public interface BelsatroShopManagerInterface {

    void addBillingClientListener(ShopManagerStatusListener listener);

    void startConnection(Context context, ShopManagerStatusListener listener);

    void endConnection(ShopManagerStatusListener listener);

    /**
     * Store-side details of a package, or null when the store does not know its product.
     */
    ShopSubscriptionData getShopSubscriptionData(BelsatroShopPackage pack);

}
