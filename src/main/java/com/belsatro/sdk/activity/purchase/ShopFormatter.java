/*
 * Replaces {name} placeholders in shop text with values from the registered wildcards: participant
 * and contest titles, the user's full name, the package price and a currency symbol. Each wildcard
 * is evaluated on every format call, so contest and participant may be set after construction.
 */
package com.belsatro.sdk.activity.purchase;

import com.belsatro.sdk.activity.purchase.BelsatroShopFragment.ShopWildcard;
import com.belsatro.sdk.activity.purchase.BelsatroShopFragment.WildcardFormatter;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.CTextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class ShopFormatter implements WildcardFormatter {

    public final HashMap<String, ShopWildcard> wildcards = new HashMap<>();

    public final BelsatroShopData shopData;
    public final BelsatroShopPackage shopPackage;

    public BelsatroContestData contest;
    public BelsatroParticipantData participant;

    public ShopFormatter(BelsatroShopData shopData, BelsatroShopPackage shopPackage) {
        wildcards.put("participant_title", new ParticipantTitleWildcard(this));
        wildcards.put("contest_title", new ContestTitleWildcard(this));

        wildcards.put("user_name", () -> {
            String userName = BelsatroSettings.user().getFullName();
            return userName != null ? userName : "user";
        });

        // The package price is divided by 100 before shopData formats it; for example, 1999
        // becomes 19.99. Without a package or shop data the placeholder becomes empty.
        wildcards.put("price", () -> {
            if (shopPackage != null && shopData != null) {
                double priceDouble = shopPackage.getPrice() / 100.0;
                return shopData.formatPrice(priceDouble);
            }

            return "";
        });

        // Strips digits and dots from the package's price string, so "$4.99" gives "$". If that
        // string is empty, the shop's symbol is used, and then the empty string.
        wildcards.put("currency_symbol", () -> {
            if (shopPackage != null) {
                String priceText = shopPackage.getPriceString();
                if (!CTextUtils.isEmpty(priceText)) return priceText.replaceAll("\\d|\\.", "");
            }

            if (shopData != null) return shopData.getCurrencySymbol();

            return "";
        });

        // The lambdas above capture the constructor parameters rather than these fields, so
        // assigning the fields last does not affect them.
        this.shopData = shopData;
        this.shopPackage = shopPackage;
    }

    //WildcardFormatter

    @Override
    public final String format(String text) {
        // Null text returns null. Each key becomes the regex \{key\}, and each value is quoted so
        // a $ or \ in it stays literal. A null value removes the placeholder. Replacement order
        // follows HashMap iteration, which is unspecified.
        if (text == null) return null;

        for (Map.Entry<String, ShopWildcard> entry : wildcards.entrySet()) {
            String replacement = entry.getValue().get();
            String regex = entry.getKey();
            if (regex != null) regex = "\\{" + regex + "\\}";
            if (replacement != null) replacement = Matcher.quoteReplacement(replacement);

            text = text.replaceAll(regex, replacement != null ? replacement : "");
        }

        return text;
    }

}
