package com.belsatro.sdk.service.purchase.history;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

/**
 * Screen of the "pending_purchase" type: the user's purchases for a contest, pending ones first.
 */
public class BelsatroPurchaseHistoryFragment extends BelsatroContentFragment {

    @Override
    public int getLayout() {
        throw notYet();
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        throw notYet();
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        throw notYet();
    }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("J16 purchase history screen");
    }
}
