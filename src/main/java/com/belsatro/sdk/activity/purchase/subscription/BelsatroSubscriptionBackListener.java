/*
 * Passes back presses to the subscription fragment's handleBackPressed and returns its answer on
 * whether the press was consumed.
 */
package com.belsatro.sdk.activity.purchase.subscription;

import com.belsatro.sdk.util.OnBackListener;

public final class BelsatroSubscriptionBackListener implements OnBackListener {
    public final BelsatroSubscriptionFragment fragment;

    public BelsatroSubscriptionBackListener(BelsatroSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onBackPressed() {
        return fragment.handleBackPressed();
    }
}
