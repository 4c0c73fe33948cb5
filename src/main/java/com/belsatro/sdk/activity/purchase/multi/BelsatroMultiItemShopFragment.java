package com.belsatro.sdk.activity.purchase.multi;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;

/**
 * Default shop page for shop type "vote": several vote packages of one shop.
 */
public class BelsatroMultiItemShopFragment extends ShopBillingFragment {

    @Override
    public int getLayout() {
        throw new UnsupportedOperationException("J25 vote shop page (several packages)");
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("J25 vote shop page (several packages)");
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        throw new UnsupportedOperationException("J25 vote shop page (several packages)");
    }

}
