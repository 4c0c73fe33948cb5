/*
 * Shows the management screen for a subscription the user already holds: a renew button that
 * carries the renewal or expiry date and the store price, and a change-plan button. The host fills
 * shopData, purchaseData, listener and fallbackAction. onResume asks for a content refresh.
 * updateContent then finds the purchased package in shopData by purchaseData's package key, asks
 * shopManager for its store details, sets each button's visibility, text and enabled state, and
 * styles both buttons through applyButtonStyles. Missing data and a change-plan tap both return
 * control through fallbackAction, while a renew tap passes the purchased package to the listener.
 */
package com.belsatro.sdk.activity.purchase.subscription;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.BelsatroBaseActivity;
import com.belsatro.sdk.activity.contest.BelsatroColorParser;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopBillingFragment;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroSimpleButtonData;
import com.belsatro.sdk.db.realm.model.purchase.PurchaseSubscriptionData;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.purchase.ShopSubscriptionData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import java.text.SimpleDateFormat;

public class BelsatroManagedSubscriptionFragment extends ShopBillingFragment {
    public Button renewButton;
    public Button changePlanButton;

    public BelsatroShopData shopData;
    public BelsatroPurchaseData purchaseData;
    /**
     * Run both when updateContent lacks shopManager, shopData or purchaseData and when the
     * change-plan button is tapped.
     */
    public Runnable fallbackAction;
    public BelsatroSubscriptionFragment.SubscriptionListener listener;
    /**
     * Formats the grace-end and expiration dates shown on the renew button, for example
     * 05.03.2024.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Matches each package key against the purchased key with CTextUtils.isSame and returns the
     * first hit. It returns null when either data object, the package list or a match is missing.
     */
    public final BelsatroShopPackage getSelectedPackage() {
        if (shopData == null || purchaseData == null) return null;
        if (shopData.getPackages() == null) return null;
        for (BelsatroShopPackage pack : shopData.getPackages()) {
            if (CTextUtils.isSame(pack.getKey(), purchaseData.getPackageKey())) {
                return pack;
            }
        }
        return null;
    }

    public final void onChangePlanClick(View view) {
        if (fallbackAction != null) {
            fallbackAction.run();
        }
    }

    @Override
    public final int getLayout() {
        return R.layout.belsatro_manage_subscription_fragment;
    }

    @Override
    public final void onLayoutCreated(View layout, Bundle savedInstanceState) {
        // Both buttons must be bound here, because updateContent and applyButtonStyles use them
        // without null checks.
        renewButton = layout.findViewById(R.id.belsatro_manage_subscription_fragment_renew_button);
        changePlanButton = layout.findViewById(R.id.belsatro_manage_subscription_fragment_change_the_plan_button);
        changePlanButton.setOnClickListener(this::onChangePlanClick);
        renewButton.setOnClickListener(this::onRenewClick);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes on every resume, so data the host set while the fragment was hidden is shown
        // when it comes back.
        updateContent();
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        // Without store or purchase data nothing can be shown, so the fragment hands over to the
        // fallback and leaves the buttons as they are.
        if (shopManager == null || shopData == null || purchaseData == null) {
            if (fallbackAction != null) {
                fallbackAction.run();
            }
            return;
        }
        PurchaseSubscriptionData subscriptionData = purchaseData.getSubscriptionData();
        // Access drives visibility: without it both buttons are hidden and only the texts below
        // still change.
        boolean hasAccess = subscriptionData != null && subscriptionData.hasAccess();

        // Only show the "Change the plan" button if there are multiple packages
        // and if we have access to the subscription
        if (shopData.getPackages() != null && shopData.getPackages().size() > 1) {
            changePlanButton.setVisibility(hasAccess ? View.VISIBLE : View.GONE);
        } else {
            changePlanButton.setVisibility(View.GONE);
        }

        // Only show the renew button if we have access to this subscription
        renewButton.setVisibility(hasAccess ? View.VISIBLE : View.GONE);

        BelsatroShopPackage selectedPackage = getSelectedPackage();
        // Store details exist only for a matched package. Without them the price stays null.
        ShopSubscriptionData subData = selectedPackage != null ? shopManager.getShopSubscriptionData(selectedPackage) : null;
        String price = subData != null ? subData.getPriceString() : null;

        // Disabled by default. It is enabled only for a subscription that will not renew by
        // itself, and it stays disabled when no expiration is known.
        renewButton.setEnabled(false);
        if (subscriptionData != null && subscriptionData.getExpiration() != null) {
            if (subscriptionData.isAutoRenew()) {
                // An auto-renewing subscription in its grace period shows the grace end as its
                // expiry, followed by a renew line with the price.
                if (subscriptionData.inGracePeriod()) {
                    renewButton.setText(BelsatroSettings.getString(R.string.belsatro_expires_on) + dateFormat.format(subscriptionData.getGraceEnd()) + "\n"
                            + BelsatroSettings.getString(R.string.belsatro_renew) + price);
                } else {
                    renewButton.setText(BelsatroSettings.getString(R.string.belsatro_renews_on) + dateFormat.format(subscriptionData.getExpiration()) + "\n" + price);
                }
            } else {
                // Only a lapsing, non-auto-renewing subscription can be renewed from here, so only
                // this branch enables the button.
                renewButton.setEnabled(true);
                renewButton.setText(BelsatroSettings.getString(R.string.belsatro_expires_on) + dateFormat.format(subscriptionData.getExpiration()) + "\n"
                        + BelsatroSettings.getString(R.string.belsatro_renew) + price);
            }
        }
        applyButtonStyles(shopData, renewButton);
        applyButtonStyles(shopData, changePlanButton);
    }

    /**
     * The shop style's bgColor tints the whole layout. The ok-button style sets the button colour,
     * which defaults to the subscription_button_color resource, and the text colour. A null
     * shopData only logs a warning and leaves the button unstyled.
     */
    public final void applyButtonStyles(@Nullable BelsatroShopData shopData, @NonNull Button button) {
        if (null == shopData) {
            QLog.w("C-ManagedSubscriptionFragment", "Unable to setup ok button styles, shop data is null");
            return;
        }
        BelsatroSimpleButtonData okButton = shopData.getOkButton();
        BelsatroStyle style = shopData.getStyle();
        if (style != null) {
            String bgColor = style.getBgColor();
            if (!CTextUtils.isEmpty(bgColor)) {
                @ColorInt int backgroundColor = BelsatroUtil.color().hexToColor(bgColor);
                if (layout != null) {
                    layout.setBackgroundColor(backgroundColor);
                }
            }
        }

        int primaryColor = BelsatroSettings.getColor(R.color.subscription_button_color);
        Integer textColor = null;

        if (null != okButton) {
            style = okButton.getStyle();
            if (null != style) {
                String background = style.getPrimaryColor();
                String text = style.getTextColor();
                // The text colour goes through BelsatroColorParser, while the background uses
                // hexToColor.
                if (!CTextUtils.isEmpty(text)) {
                    textColor = BelsatroColorParser.parse(text);
                }
                if (!CTextUtils.isEmpty(background)) {
                    primaryColor = BelsatroUtil.color().hexToColor(background);
                }
            }
        }

        // When no text colour is given, the text takes the contrast colour of the background. The
        // ripple always uses that contrast colour.
        if (null == textColor) textColor = BelsatroUtil.color().getContrastColor(primaryColor);
        int rippleColor = BelsatroUtil.color().getContrastColor(primaryColor);

        BelsatroUtil.view(button).setupRippleBackground(primaryColor,
                rippleColor,
                Color.WHITE,
                GradientDrawable.RECTANGLE,
                BelsatroSettings.getDimensionPixelSize(R.dimen.margin_large));
        button.setTextColor(textColor);
    }

    public final void onRenewClick(View view) {
        BelsatroBaseActivity activity = getBaseActivity();
        if (listener == null || activity == null) return;
        // Disabling first blocks repeated taps. The button comes back only when updateContent runs
        // again and the subscription does not auto-renew.
        renewButton.setEnabled(false);
        if (purchaseData != null) {
            BelsatroShopPackage selectedPackage = getSelectedPackage();
            if (selectedPackage != null) {
                listener.buySelectedSubscription(selectedPackage);
            }
        }
    }
}
