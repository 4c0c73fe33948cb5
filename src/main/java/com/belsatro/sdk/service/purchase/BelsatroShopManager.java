/*
 * Connects a BillingClient whose product listing is built from the shops stored in Realm, and
 * shares that one connection among status listeners. startConnection creates the client once and
 * reports setup or disconnect to every listener; endConnection drops the client when the listener
 * set empties. buy launches a flow and keeps a one-shot callback in pending, which
 * onPurchasesUpdated takes and clears before running it, so only the latest flow is answered.
 * getShopSubscriptionData wraps the product details in Details, which reads the billing period.
 */
package com.belsatro.sdk.service.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.web.request.FetchData;

import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import billing.BillingClient;
import io.realm.Realm;

/**
 * The shop manager over the store's BillingClient. The store lists the packages of the stored
 * shops; each finished purchase is reported to the server (POST shops/{key}/purchases), which
 * records it as "paid" or "pending" and answers the BelsatroPurchaseData.
 */
public final class BelsatroShopManager implements BelsatroShopManagerInterface {

    /**
     * A LinkedHashSet keeps a listener added twice only once and notifies listeners in the order
     * they were added.
     */
    private final Set<ShopManagerStatusListener> listeners = new LinkedHashSet<>();
    private BillingClient client;
    /** Reports the purchase of the billing flow in progress. */
    private BillingClient.PurchasesUpdatedListener pending;

    @Override
    public void addBillingClientListener(ShopManagerStatusListener listener) {
        listeners.add(listener);
    }

    @Override
    public void startConnection(Context context, ShopManagerStatusListener listener) {
        listeners.add(listener);
        // The client is created only once and reused by later calls until endConnection clears it.
        // The client looks up product details through listing.
        if (client == null) client = new BillingClient(BelsatroShopManager::listing, this::onPurchasesUpdated);
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                notifyStatus(responseCode == BillingClient.OK, responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                notifyStatus(false, BillingClient.SERVICE_DISCONNECTED);
            }
        });
    }

    /** Ends the connection when its last listener leaves. */
    @Override
    public void endConnection(ShopManagerStatusListener listener) {
        listeners.remove(listener);
        // The check runs even when the removed listener was not in the set, so ending with an
        // already empty set closes the client too.
        if (listeners.isEmpty() && client != null) {
            client.endConnection();
            client = null;
        }
    }

    @Override
    public ShopSubscriptionData getShopSubscriptionData(BelsatroShopPackage pack) {
        // Returns null when not connected or when no stored shop has a package with this key.
        BillingClient.ProductDetails details = client == null ? null : client.queryProductDetails(pack.getKey());
        return details == null ? null : new Details(details);
    }

    @Override
    public void buy(Activity activity, BelsatroShopData shop, BelsatroShopPackage pack, Bundle extras, PurchaseListener listener) {
        // When not connected the code counts as SERVICE_DISCONNECTED. Any code other than OK
        // answers the listener with null at once and sets no pending callback.
        int code = client == null ? BillingClient.SERVICE_DISCONNECTED
                : client.launchBillingFlow(activity, client.queryProductDetails(pack.getKey()));
        if (code != BillingClient.OK) {
            listener.onPurchase(null);
            return;
        }
        // Overwrites any earlier pending callback, so a previous flow that has not finished is
        // never answered.
        pending = (responseCode, purchases) -> {
            if (responseCode != BillingClient.OK || purchases.isEmpty()) {
                listener.onPurchase(null);
                return;
            }
            BillingClient.Purchase purchase = purchases.get(0);
            Map<String, Object> body = new HashMap<>();
            body.put("packageKey", pack.getKey());
            body.put("purchaseToken", purchase.purchaseToken);
            // paid is true only for the PURCHASED state; any other state is sent as false.
            body.put("paid", purchase.purchaseState == BillingClient.Purchase.PURCHASED);
            body.put("contestKey", extras.getString("intent_contest_key"));
            body.put("participantKey", extras.getString("intent_participant_key"));
            FetchData<BelsatroPurchaseData> request = new FetchData<>(BelsatroPurchaseData.class, "POST", "shops/" + shop.getKey() + "/purchases");
            request.body = body;
            // The listener gets the server's BelsatroPurchaseData on success and null on failure.
            request.onAfterRequestListener = success -> listener.onPurchase(success ? request.getData() : null);
            request.runRequest();
        };
    }

    private void onPurchasesUpdated(int responseCode, List<BillingClient.Purchase> purchases) {
        // pending is cleared before the flow runs, so a second update that comes without a new buy
        // finds nothing to answer.
        BillingClient.PurchasesUpdatedListener flow = pending;
        pending = null;
        if (flow != null) flow.onPurchasesUpdated(responseCode, purchases);
    }

    private void notifyStatus(boolean ready, int responseCode) {
        // Iterating over a copy lets a listener call endConnection during its callback without
        // breaking the loop.
        for (ShopManagerStatusListener listener : new ArrayList<>(listeners)) {
            listener.onShopStatusUpdate(ready, responseCode);
        }
    }

    /** The store's listing: a package of a stored shop, priced as the shop data says. */
    private static BillingClient.ProductDetails listing(String productId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            for (BelsatroShopData shop : realm.where(BelsatroShopData.class).findAll()) {
                if (shop.getPackages() == null) continue;
                for (BelsatroShopPackage pack : shop.getPackages()) {
                    if (productId.equals(pack.getKey())) {
                        // The first matching package across all stored shops wins. The micros
                        // value is getPrice() times 10,000, e.g. 499 gives 4,990,000.
                        return new BillingClient.ProductDetails(productId, pack.getPriceString(), pack.getPrice() * 10_000L, pack.getPeriod());
                    }
                }
            }
        }
        return null;
    }

    /**
     * A product's details; a month counts as 30 days.
     */
    private static final class Details implements ShopSubscriptionData {

        private final BillingClient.ProductDetails details;
        private final Period period;

        Details(BillingClient.ProductDetails details) {
            this.details = details;
            // A null billingPeriod becomes Period.ZERO. Any other value must be an ISO-8601 period
            // such as P1M, or Period.parse throws.
            this.period = details.billingPeriod == null ? Period.ZERO : Period.parse(details.billingPeriod);
        }

        @Override
        public String getPriceString() {
            return details.formattedPrice;
        }

        /** E.g. "3 months" for P3M, "1 year" for P1Y. */
        @Override
        public String getDurationString() {
            // P1Y gives "1 year", but P1Y6M falls through to months: toTotalMonths is 18, so it
            // reads "18 months". P2W has no months and gives 14 days.
            if (period.getYears() > 0 && period.getMonths() == 0) {
                return quantity(R.plurals.belsatro_plural_years, period.getYears());
            }
            if (period.toTotalMonths() > 0) {
                return quantity(R.plurals.belsatro_plural_months, (int) period.toTotalMonths());
            }
            return quantity(R.plurals.belsatro_plural_days, period.getDays());
        }

        @Override
        public long getPriceMicros() {
            return details.priceAmountMicros;
        }

        @Override
        public long getSubscriptionPeriod() {
            // P1Y counts as 12 × 30 = 360 days and P1M2D as 32 days, returned in milliseconds.
            return TimeUnit.DAYS.toMillis(period.toTotalMonths() * 30 + period.getDays());
        }

        private static String quantity(int pluralsId, int count) {
            return BelsatroSettings.getContext().getResources().getQuantityString(pluralsId, count, count);
        }
    }
}
