/*
 * Lists every subscription package as a row in a vertical RecyclerView. onLayoutCreated attaches
 * the adapter and passes it the shopManager. Each updateContent copies the current shop data,
 * purchase data and listener into the adapter and rebuilds its rows.
 */
package com.belsatro.sdk.activity.purchase.subscription;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;

public class BelsatroTierSubscriptionFragment extends ShopBillingFragment {
    public static final int VIEW_TYPE = 0;

    public BelsatroShopData shopData;
    public BelsatroPurchaseData purchaseData;
    public BelsatroSubscriptionFragment.SubscriptionListener listener;
    public final BelsatroSubscriptionAdapter adapter = new BelsatroSubscriptionAdapter();

    @Override
    public final int getLayout() {
        return R.layout.belsatro_tier_subscription_layout;
    }

    @Override
    public final void onLayoutCreated(View layout, Bundle savedInstanceState) {
        RecyclerView recyclerView = layout.findViewById(R.id.belsatro_tier_subscription_layout_recycler_view);
        // The adapter keeps the shopManager held at layout time. It does not see a later one.
        adapter.shopManager = shopManager;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        // Before the layout exists or shop data arrives there is nothing to fill.
        if (layout == null || shopData == null) {
            return;
        }

        // Clearing first keeps repeated updates from duplicating rows.
        adapter.clear();
        adapter.shopData = shopData;
        adapter.purchaseData = purchaseData;
        adapter.listener = listener;
        for (int i = 0; shopData.getPackages() != null && i < shopData.getPackages().size(); i++) {
            BelsatroShopPackage pack = shopData.getPackages().get(i);
            // Null packages are skipped. Each row is added under its package key.
            if (pack != null) {
                adapter.add(pack.getKey(), pack);
            }
        }

        adapter.notifyDataSetChanged();
    }
}
