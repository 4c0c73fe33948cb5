package com.belsatro.sdk.activity.purchase.subscription;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.BelsatroBaseActivity;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;
import com.belsatro.sdk.activity.purchase.single.BelsatroSingleItemShopFragment;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;
import com.belsatro.sdk.db.realm.model.purchase.PurchaseSubscriptionData;
import com.belsatro.sdk.service.web.request.FetchData;

/**
 * Subscription shop: shows the plans (BelsatroTierSubscriptionFragment) or the plan the user
 * holds (BelsatroManagedSubscriptionFragment) and starts the purchase of a package. The user's
 * subscription comes from the server (GET shops/{key}/subscription); the child is shown once it
 * is known and the billing connection is ready.
 */
public class BelsatroSubscriptionFragment extends ShopBillingFragment {

    public interface SubscriptionListener {
        /**
         * Starts the billing flow for the package.
         */
        void buySelectedSubscription(BelsatroShopPackage pack);
    }

    public BelsatroShopData shopData;
    public BelsatroPurchaseData purchaseData;
    public final SubscriptionListener listener = this::buySelectedSubscription;
    public final BelsatroSubscriptionBackListener backListener = new BelsatroSubscriptionBackListener(this);
    public boolean shopReady;
    public boolean purchaseLoaded;
    /** True while the plan list is shown over the managed view ("Change the plan"). */
    public boolean changingPlan;

    @Override
    public int getLayout() {
        return R.layout.belsatro_shop_fragment;
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        startLoadingPhase();
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        String shopKey = extras.getString("intent_belsatro_key");
        shopData = BelsatroSingleItemShopFragment.readShop(shopKey);
        FetchData<BelsatroPurchaseData> request = new FetchData<>(BelsatroPurchaseData.class, "shops/" + shopKey + "/subscription");
        request.onAfterRequestListener = success -> {
            purchaseData = success ? request.getData() : null;
            purchaseLoaded = true;
            showPlan();
        };
        request.runRequest();
    }

    @Override
    public void onShopStatusUpdate(boolean isShopReady, int responseCode) {
        super.onShopStatusUpdate(isShopReady, responseCode);
        if (isShopReady && !shopReady) {
            shopReady = true;
            showPlan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BelsatroBaseActivity activity = getBaseActivity();
        if (activity != null) activity.addOnBackListener(backListener);
    }

    @Override
    public void onPause() {
        BelsatroBaseActivity activity = getBaseActivity();
        if (activity != null) activity.removeOnBackListener(backListener);
        super.onPause();
    }

    /** The managed view for a subscription that grants access, else the plan list. */
    public void showPlan() {
        if (!shopReady || !purchaseLoaded || shopData == null || !isAdded()) return;
        startContentPhase();
        PurchaseSubscriptionData subscription = purchaseData != null ? purchaseData.getSubscriptionData() : null;
        if (subscription != null && subscription.hasAccess()) {
            changingPlan = false;
            BelsatroManagedSubscriptionFragment managed = new BelsatroManagedSubscriptionFragment();
            managed.shopData = shopData;
            managed.purchaseData = purchaseData;
            managed.listener = listener;
            managed.fallbackAction = () -> {
                changingPlan = true;
                showTiers();
            };
            replaceFragment(R.id.belsatro_shop_fragment_container, managed, false);
        } else {
            showTiers();
        }
    }

    public void showTiers() {
        BelsatroTierSubscriptionFragment tiers = new BelsatroTierSubscriptionFragment();
        tiers.shopData = shopData;
        tiers.purchaseData = purchaseData;
        tiers.listener = listener;
        replaceFragment(R.id.belsatro_shop_fragment_container, tiers, false);
    }

    /** Buys the package; when the server has recorded the purchase the plan is shown anew. */
    public void buySelectedSubscription(BelsatroShopPackage pack) {
        if (shopManager == null) return;
        shopManager.buy(getActivity(), shopData, pack, getArguments(), purchase -> {
            if (purchase != null && isAdded()) updateContent();
        });
    }

    /**
     * True when the back press was used to leave the plan list for the managed view.
     */
    public boolean handleBackPressed() {
        if (!changingPlan) return false;
        showPlan();
        return true;
    }

}
