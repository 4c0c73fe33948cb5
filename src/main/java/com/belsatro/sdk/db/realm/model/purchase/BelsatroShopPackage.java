package com.belsatro.sdk.db.realm.model.purchase;

import io.realm.RealmObject;

/**
 * A package for sale; price is in hundredths, priceString the store's price text.
 */
public class BelsatroShopPackage extends RealmObject {
    private String key;
    private String title;
    private int price;
    private String priceString;
    /** ISO 8601 billing period of a subscription package, e.g. "P3M". */
    private String period;

    public BelsatroShopPackage() {
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceString() {
        return priceString;
    }

    public String getPeriod() {
        return period;
    }
}
