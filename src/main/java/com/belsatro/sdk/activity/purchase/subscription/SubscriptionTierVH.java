/*
 * Holds one tier row's purchase button and the text under it. The adapter reads both through
 * static accessors and styles the button from the shop's ok-button style. The button colour comes
 * from the style's primary colour or the subscription_button_color resource. The text colour comes
 * from the style or, failing that, the contrast of the button colour, and the ripple always uses
 * that contrast.
 */
package com.belsatro.sdk.activity.purchase.subscription;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.contest.BelsatroColorParser;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroSimpleButtonData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;

public class SubscriptionTierVH extends RecyclerView.ViewHolder {
    private final AppCompatButton button;
    private final TextView bottomTextView;

    public SubscriptionTierVH(@NonNull View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.belsatro_tier_subscription_item_button);
        bottomTextView = itemView.findViewById(R.id.belsatro_tier_subscription_item_bottom_text_view);
    }

    /**
     * The static accessors let the adapter reach the private views of any holder.
     */
    static TextView getBottomTextView(SubscriptionTierVH holder) {
        return holder.bottomTextView;
    }

    static AppCompatButton getButton(SubscriptionTierVH holder) {
        return holder.button;
    }

    static void bindOkButtonStyle(SubscriptionTierVH holder, BelsatroShopData shopData) {
        holder.setupOkButtonStyle(shopData);
    }

    private void setupOkButtonStyle(BelsatroShopData shopData) {
        // With no shop data the button keeps whatever styling it had, including that of a recycled
        // row.
        if (shopData == null) {
            return;
        }
        BelsatroSimpleButtonData okButton = shopData.getOkButton();
        int primaryColor = BelsatroSettings.getColor(R.color.subscription_button_color);
        Integer textColor = null;

        if (null != okButton) {
            BelsatroStyle style = okButton.getStyle();
            if (null != style) {
                String background = style.getPrimaryColor();
                String text = style.getTextColor();
                if (!CTextUtils.isEmpty(text)) {
                    textColor = BelsatroColorParser.parse(text);
                }
                if (!CTextUtils.isEmpty(background)) {
                    primaryColor = BelsatroUtil.color().hexToColor(background);
                }
            }
        }

        // Text without its own colour falls back to the contrast colour, so it stays readable on
        // the chosen background.
        if (null == textColor) textColor = BelsatroUtil.color().getContrastColor(primaryColor);
        int rippleColor = BelsatroUtil.color().getContrastColor(primaryColor);

        BelsatroUtil.view(button).setupRippleBackground(primaryColor,
                rippleColor,
                Color.WHITE,
                GradientDrawable.RECTANGLE,
                BelsatroSettings.getDimensionPixelSize(R.dimen.margin_large));
        button.setTextColor(textColor);
    }
}
