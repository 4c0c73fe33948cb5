package com.belsatro.sdk.service.purchase;

/**
 * Told when the billing connection becomes ready or fails.
 */
public interface ShopManagerStatusListener {

    void onShopStatusUpdate(boolean isShopReady, int responseCode);

}
