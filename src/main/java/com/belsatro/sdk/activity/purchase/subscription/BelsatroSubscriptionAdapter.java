/*
 * Fills the tier list of subscription packages. Each row shows title, price and period, a savings
 * line, or a "my plan" marker for the package the user holds with access. Savings compare each
 * package's 30-day price with the highest 30-day price among all packages. getMonthPriceFloat
 * feeds both findMaxMonthPackagePrice and calculatePercentage. The owning fragment must set
 * shopManager, shopData, purchaseData and listener before binding, and a tap hands the package to
 * the listener.
 */
package com.belsatro.sdk.activity.purchase.subscription;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;
import com.belsatro.sdk.db.realm.model.purchase.PurchaseSubscriptionData;
import com.belsatro.sdk.service.purchase.BelsatroShopManagerInterface;
import com.belsatro.sdk.service.purchase.ShopSubscriptionData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class BelsatroSubscriptionAdapter extends AdvancedAbstractAdapter {

    public BelsatroShopManagerInterface shopManager;
    public BelsatroShopData shopData;
    public BelsatroPurchaseData purchaseData;
    public BelsatroSubscriptionFragment.SubscriptionListener listener;


    public final void bindTier(SubscriptionTierVH holder, BelsatroShopPackage pack) {
        // Rows are left unbound until both shopData and shopManager are set.
        if (shopData == null || shopManager == null) return;

        // Setup shop package data
        ShopSubscriptionData subData = shopManager.getShopSubscriptionData(pack);
        if (subData != null) {
            String periodString = subData.getDurationString();
            String priceString = subData.getPriceString();
            SubscriptionTierVH.getButton(holder).setText(BelsatroSettings.getString(R.string.belsatro_subscription_package_title, pack.getTitle(), priceString, periodString));


            // Setup savings text
            float priceOfMonthPackage = getMonthPriceFloat(subData);

            // The highest monthly price among all packages is the baseline for the savings
            float maxPriceOfMonthPackage = findMaxMonthPackagePrice();
            int percentage = calculatePercentage(priceOfMonthPackage, maxPriceOfMonthPackage);
            // The baseline package and any package with equal or higher monthly cost get 0 and
            // hide the line.
            if(percentage > 0) {
                // Replaces the amount inside the formatted price string with the monthly amount, so
                // the currency formatting and the decimal separator are kept. For a total of 29.97
                // (or 29,97) over 90 days this shows 9.99 (or 9,99).
                SubscriptionTierVH.getBottomTextView(holder).setText(BelsatroSettings.getString(R.string.belsatro_shop_subscription_bottom_text, subData.getPriceString().replaceFirst("\\d[\\d.,]*(?<sep>[.,])\\d\\d(?!\\d)", String.format(Locale.ROOT, "%.02f", getMonthPriceFloat(subData)).replace(".", "${sep}")), BelsatroSettings.getString(R.string.belsatro_monthly), BelsatroSettings.getString(R.string.belsatro_save), percentage));
                SubscriptionTierVH.getBottomTextView(holder).setVisibility(View.VISIBLE);
            } else {
                SubscriptionTierVH.getBottomTextView(holder).setVisibility(View.GONE);
            }
        } else {
            // Without the store's details the row shows the package title alone, no savings.
            SubscriptionTierVH.getButton(holder).setText(pack.getTitle());
            SubscriptionTierVH.getBottomTextView(holder).setVisibility(View.GONE);
        }

        // Indicate activated package
        PurchaseSubscriptionData inactiveSubData = purchaseData != null ? purchaseData.getSubscriptionData() : null;
        // A package with access overrides the savings line with the gold "my plan" text. Other
        // rows reset the colour, because recycled views may still carry the gold.
        if (purchaseData != null && inactiveSubData != null && inactiveSubData.hasAccess() && pack.getKey().equals(purchaseData.getPackageKey())) {
            SubscriptionTierVH.getButton(holder).setActivated(true);

            SubscriptionTierVH.getBottomTextView(holder).setTextColor(BelsatroSettings.getContext().getResources().getColor(R.color.belsatro_gold));
            SubscriptionTierVH.getBottomTextView(holder).setText(R.string.belsatro_subscription_my_plan);
            SubscriptionTierVH.getBottomTextView(holder).setVisibility(View.VISIBLE);
        } else {
            SubscriptionTierVH.getButton(holder).setActivated(false);

            SubscriptionTierVH.getBottomTextView(holder).setTextColor(BelsatroSettings.getContext().getResources().getColor(R.color.subscription_bottom_text_color));
        }

        // Bind purchase action to button
        SubscriptionTierVH.getButton(holder).setOnClickListener(v -> {
            // The listener is read at tap time, so a listener set after binding still receives the
            // click.
            if (listener != null) {
                listener.buySelectedSubscription(pack);
            }
        });

        // Apply button styles
        SubscriptionTierVH.bindOkButtonStyle(holder, shopData);
    }

    /**
     * Scales the total price to 30 days and converts micros to currency units. For a 90-day period
     * of 29,970,000 micros: 90/30 = 3, 29,970,000 / 3 = 9,990,000, which gives 9.99.
     */
    private float getMonthPriceFloat(ShopSubscriptionData packageData) {
        float durationOfPackageInMs = packageData.getSubscriptionPeriod();
        float totalPriceOfPackage = packageData.getPriceMicros();
        float durationOfMonthInMs = TimeUnit.DAYS.toMillis(30);
        float price = totalPriceOfPackage / (durationOfPackageInMs / durationOfMonthInMs);
        return price / 1000000F;
    }

    /**
     * Scans every non-null package that has store details and returns 0 when none has them.
     */
    private float findMaxMonthPackagePrice() {
        float maxPrice = 0;
        for (int i = 0; shopData != null && i < shopData.getPackages().size(); i++) {
            BelsatroShopPackage pack = shopData.getPackages().get(i);
            if (pack != null) {
                ShopSubscriptionData subData = shopManager.getShopSubscriptionData(pack);
                if (subData == null) continue;
                float priceOfMonth = getMonthPriceFloat(subData);

                if (priceOfMonth > maxPrice) {
                    maxPrice = priceOfMonth;
                }
            }
        }

        return maxPrice;
    }

    /**
     * For 9.99 against a maximum of 12.99 the ratio is about 0.769, and round(23.1) gives 23. The
     * maximum includes the current package, so the result is never negative. When both are 0 the
     * ratio is NaN and Math.round returns 0.
     */
    private int calculatePercentage(float currentlyItemsMonthlyPrice, float maxMonthlyPrice) {
        float ratio = currentlyItemsMonthlyPrice / maxMonthlyPrice;
        return Math.round((1 - ratio) * 100);
    }

    @Override
    public final void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        // Every row is a package tier. The fragment adds only BelsatroShopPackage rows.
        bindTier((SubscriptionTierVH) holder, (BelsatroShopPackage) data);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.belsatro_tier_subscription_item, parent, false);
        return new SubscriptionTierVH(view);
    }
}
