package com.belsatro.sdk.activity.purchase.single;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;
import com.belsatro.sdk.activity.purchase.ShopFormatter;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;

import java.util.List;

import io.realm.Realm;

/**
 * Default shop page for shop types "consumable" and "permanent": the shop's title and description
 * and a button that buys its package, texts filled in by ShopFormatter. Shown once the billing
 * connection is ready.
 */
public class BelsatroSingleItemShopFragment extends ShopBillingFragment {

    public BelsatroShopData shopData;
    public TextView titleView;
    public TextView descriptionView;
    public LinearLayout packagesLayout;

    @Override
    public int getLayout() {
        return R.layout.belsatro_item_shop_fragment;
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.belsatro_item_shop_title);
        descriptionView = view.findViewById(R.id.belsatro_item_shop_description);
        packagesLayout = view.findViewById(R.id.belsatro_item_shop_packages);
        startLoadingPhase();
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        shopData = readShop(extras.getString("intent_belsatro_key"));
        if (shopData == null) return;

        List<BelsatroShopPackage> packages = packages();
        ShopFormatter texts = formatter(packages.isEmpty() ? null : packages.get(0));
        titleView.setText(texts.format(shopData.getTitle()));
        descriptionView.setText(texts.format(shopData.getDescription()));

        packagesLayout.removeAllViews();
        for (BelsatroShopPackage pack : packages) {
            Button button = new Button(activity);
            button.setAllCaps(false);
            button.setText(formatter(pack).format(pack.getTitle()));
            button.setOnClickListener(v -> buy(pack));
            packagesLayout.addView(button);
        }
    }

    @Override
    public void onShopStatusUpdate(boolean isShopReady, int responseCode) {
        super.onShopStatusUpdate(isShopReady, responseCode);
        if (isShopReady) startContentPhase();
    }

    /** The packages on sale here: the shop's first. */
    public List<BelsatroShopPackage> packages() {
        return shopData.getPackages().subList(0, Math.min(1, shopData.getPackages().size()));
    }

    public ShopFormatter formatter(BelsatroShopPackage pack) {
        return new ShopFormatter(shopData, pack);
    }

    public void buy(BelsatroShopPackage pack) {
        if (shopManager != null) shopManager.buy(getActivity(), shopData, pack, getArguments(), this::onPurchase);
    }

    /** The purchase the server recorded ("paid" or "pending"), or null when none came about. */
    public void onPurchase(BelsatroPurchaseData purchase) {
    }

    /** An unmanaged copy of the stored shop (BelsatroShopFragment stored it when loading), or null. */
    public static BelsatroShopData readShop(String shopKey) {
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroShopData shop = realm.where(BelsatroShopData.class).equalTo("key", shopKey).findFirst();
            return shop == null ? null : realm.copyFromRealm(shop);
        }
    }

}
