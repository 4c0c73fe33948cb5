/*
 * Holds only a style link; BelsatroShopData uses one as its OK button.
 */
package com.belsatro.sdk.db.realm.model.purchase;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

import io.realm.RealmObject;

/**
 * A button's look.
 */
public class BelsatroSimpleButtonData extends RealmObject {
    /**
     * May be null when no style was stored.
     */
    private BelsatroStyle style;

    public BelsatroSimpleButtonData() {
    }

    public BelsatroStyle getStyle() {
        return style;
    }
}
