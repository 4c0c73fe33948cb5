/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which needs the
 * Play Store app and is not served. An in-process store: the connection becomes ready, product
 * details come from the listing the SDK passes in (read from the shop data), and every purchase ends
 * unpaid (PENDING). Only a test may set payer to pay. Results arrive on the main looper.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The store connection of one app.
 */
public final class BillingClient {

    /** BillingResponseCode values used here. */
    public static final int OK = 0;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int ITEM_UNAVAILABLE = 4;

    /** Told when the connection is set up or lost. */
    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    /** Told the outcome of each billing flow. */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    /** The store's listing of a product, by product id (null when it lists none). */
    public interface Listing {
        ProductDetails find(String productId);
    }

    /** Decides the purchase state of a bought product. */
    public interface Payer {
        int purchaseState(String productId);
    }

    /** The stand-in's own answer: every purchase stays unpaid. */
    public static final Payer UNPAID = productId -> Purchase.PENDING;

    /** Answers every purchase; tests alone may replace it. */
    public static Payer payer = UNPAID;

    private final Listing listing;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public BillingClient(Listing listing, PurchasesUpdatedListener purchasesListener) {
        this.listing = listing;
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Details of a listed product, or null (a real client answers them asynchronously). */
    public ProductDetails queryProductDetails(String productId) {
        return ready ? listing.find(productId) : null;
    }

    /** Starts the purchase of the product; the outcome goes to the purchases listener. */
    public int launchBillingFlow(Activity activity, ProductDetails details) {
        if (!ready) return SERVICE_DISCONNECTED;
        if (details == null) return ITEM_UNAVAILABLE;
        Purchase purchase = new Purchase(details.productId, UUID.randomUUID().toString(), payer.purchaseState(details.productId));
        main.post(() -> purchasesListener.onPurchasesUpdated(OK, Collections.singletonList(purchase)));
        return OK;
    }

    /** A product as the store lists it. */
    public static final class ProductDetails {
        public final String productId;
        /** Formatted price with its currency, e.g. "€4.99". */
        public final String formattedPrice;
        public final long priceAmountMicros;
        /** ISO 8601 billing period of a subscription, e.g. "P1M"; null for one-time products. */
        public final String billingPeriod;

        public ProductDetails(String productId, String formattedPrice, long priceAmountMicros, String billingPeriod) {
            this.productId = productId;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.billingPeriod = billingPeriod;
        }
    }

    /** The outcome of one billing flow. */
    public static final class Purchase {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        public final String productId;
        public final String purchaseToken;
        public final int purchaseState;

        Purchase(String productId, String purchaseToken, int purchaseState) {
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.purchaseState = purchaseState;
        }
    }
}
