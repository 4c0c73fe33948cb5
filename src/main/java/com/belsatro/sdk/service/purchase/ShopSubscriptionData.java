package com.belsatro.sdk.service.purchase;

/**
 * Store-side details of a subscription product.
 */
public interface ShopSubscriptionData {

    /**
     * Formatted price with its currency, for example "€29.97".
     */
    String getPriceString();

    String getDurationString();

    long getPriceMicros();

    /**
     * Length of one subscription period in milliseconds.
     */
    long getSubscriptionPeriod();

}
