/*
 * Stores a shop by key with its type, texts, currency symbol, packages, an OK button and style;
 * formatPrice turns a number into display text with the shop's symbol.
 */
package com.belsatro.sdk.db.realm.model.purchase;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Locale;

/**
 * A shop: type ("consumable", "permanent", "subscription", "vote"), packages and look.
 */
public class BelsatroShopData extends RealmObject {
    @PrimaryKey
    private String key;
    private String shopType;
    private String title;
    private String description;
    private String currencySymbol;
    /**
     * Packages keep their stored order.
     */
    private RealmList<BelsatroShopPackage> packages;
    private BelsatroSimpleButtonData okButton;
    private BelsatroStyle style;

    public BelsatroShopData() {
    }

    public String getKey() {
        return key;
    }

    public String getShopType() {
        return shopType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public RealmList<BelsatroShopPackage> getPackages() {
        return packages;
    }

    public BelsatroSimpleButtonData getOkButton() {
        return okButton;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    /**
     * The price with two decimals and the shop's currency symbol, e.g. "4.99 €".
     */
    public String formatPrice(double price) {
        // Uses the device's default locale, so the decimal mark varies: with symbol "€", 4.99
        // prints "4.99 €" under an English locale and "4,99 €" under a German one. A null symbol
        // prints as "null".
        return String.format(Locale.getDefault(), "%.2f %s", price, currencySymbol);
    }
}
