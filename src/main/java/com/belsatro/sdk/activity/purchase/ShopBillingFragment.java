/*
 * A base content fragment that keeps a billing connection open through the shop manager from
 * settings while the fragment exists. onCreate registers shopStatusListener and starts the
 * connection, and onDestroy ends it with the same listener. Each status update either shows
 * content when billing is unavailable or reconnects when the shop dropped while the activity is on
 * top.
 */
package com.belsatro.sdk.activity.purchase;

import android.os.Bundle;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.service.purchase.BelsatroShopManagerInterface;
import com.belsatro.sdk.service.purchase.ShopManagerStatusListener;
import com.belsatro.sdk.service.settings.BelsatroSettings;

public abstract class ShopBillingFragment extends BelsatroContentFragment {

    protected final int SERVICE_TIMEOUT = -3;
    protected final int FEATURE_NOT_SUPPORTED = -2;
    protected final int SERVICE_DISCONNECTED = -1;
    protected final int OK = 0;
    protected final int USER_CANCELED = 1;
    protected final int SERVICE_UNAVAILABLE = 2;
    protected final int BILLING_UNAVAILABLE = 3;
    protected final int ITEM_UNAVAILABLE = 4;
    protected final int DEVELOPER_ERROR = 5;
    protected final int ERROR = 6;
    protected final int ITEM_ALREADY_OWNED = 7;
    protected final int ITEM_NOT_OWNED = 8;

    protected BelsatroShopManagerInterface shopManager;

    /**
     * Held as one instance so endConnection receives the same listener that onCreate registered.
     */
    protected final ShopManagerStatusListener shopStatusListener = this::onShopStatusUpdate;

    public void onBillingUnavailable() {
        startContentPhase();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no shop manager is configured, every later manager call is skipped.
        shopManager = BelsatroSettings.config().getShopManager();

        if (shopManager != null)
            shopManager.addBillingClientListener(shopStatusListener);

        openShopConnection();
    }

    @Override
    public void onDestroy() {
        if (shopManager != null)
            shopManager.endConnection(shopStatusListener);

        super.onDestroy();
    }

    /**
     * When billing is unavailable, content is shown instead of retrying. Otherwise a reconnect
     * happens only if the shop is not ready and the activity is on top, so a fragment in the
     * background does not keep restarting the connection.
     */
    public void onShopStatusUpdate(boolean isShopReady, int responseCode) {
        d("shopStatusListener isConnected[%s] responseCode[%s]", isShopReady, responseCode);

        if (BILLING_UNAVAILABLE == responseCode) {
            onBillingUnavailable();
        } else if (!isShopReady && isActivityOnTop()) {
            openShopConnection();
        }
    }

    public void openShopConnection() {
        if (shopManager != null) {
            shopManager.startConnection(getContext(), shopStatusListener);
        }
    }

}
