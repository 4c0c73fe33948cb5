package com.belsatro.sdk.service.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;

/**
 * Billing connection of the shop screens. Response codes follow Play Billing's
 * BillingResponseCode (-3..8).
 */
public interface BelsatroShopManagerInterface {

    /**
     * Told the purchase the server recorded ("paid" or "pending"), or null when none came about.
     */
    interface PurchaseListener {
        void onPurchase(BelsatroPurchaseData purchase);
    }

    void addBillingClientListener(ShopManagerStatusListener listener);

    void startConnection(Context context, ShopManagerStatusListener listener);

    void endConnection(ShopManagerStatusListener listener);

    /**
     * Store-side details of a package, or null when the store does not know its product.
     */
    ShopSubscriptionData getShopSubscriptionData(BelsatroShopPackage pack);

    /**
     * Buys the package of the shop; extras carry intent_contest_key and intent_participant_key of
     * a vote shop. The listener is called on the UI thread.
     */
    void buy(Activity activity, BelsatroShopData shop, BelsatroShopPackage pack, Bundle extras, PurchaseListener listener);

}
