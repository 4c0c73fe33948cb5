package com.belsatro.sdk.activity.purchase.subscription;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;

/**
 * Subscription shop: shows the plans (BelsatroTierSubscriptionFragment) or the plan the user
 * holds (BelsatroManagedSubscriptionFragment) and starts the purchase of a package.
 */
public class BelsatroSubscriptionFragment extends ShopBillingFragment {

    public interface SubscriptionListener {
        /**
         * Starts the billing flow for the package.
         */
        void buySelectedSubscription(BelsatroShopPackage pack);
    }

    @Override
    public int getLayout() {
        throw new UnsupportedOperationException("J27 subscription plans");
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("J27 subscription plans");
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        throw new UnsupportedOperationException("J27 subscription plans");
    }

    /**
     * True when the back press was used to leave the managed view for the plan list.
     */
    public boolean handleBackPressed() {
        throw new UnsupportedOperationException("J28 back from managing a subscription");
    }

}
