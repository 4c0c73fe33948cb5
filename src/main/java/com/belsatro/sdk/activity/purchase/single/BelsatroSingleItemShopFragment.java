package com.belsatro.sdk.activity.purchase.single;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;

/**
 * Default shop page for shop types "consumable" and "permanent": one package.
 */
public class BelsatroSingleItemShopFragment extends ShopBillingFragment {

    @Override
    public int getLayout() {
        throw new UnsupportedOperationException("J25 single-item shop page");
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("J25 single-item shop page");
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        throw new UnsupportedOperationException("J25 single-item shop page");
    }

}
