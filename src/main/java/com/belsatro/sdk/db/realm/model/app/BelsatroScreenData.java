/*
 * Realm record of one screen, by key: the item opened first, the bottom navigation items in stored
 * order, whether swiping closes it, and its style.
 */
package com.belsatro.sdk.db.realm.model.app;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A screen of the app: its default navigation item, bottom navigation and style.
 */
public class BelsatroScreenData extends RealmObject {
    /**
     * Primary key, so each screen key names one stored record.
     */
    @PrimaryKey
    private String key;
    private BelsatroNavigationData defaultNavItem;
    private RealmList<BelsatroNavigationData> bottomNav;
    /**
     * A Java boolean, so it reads false when the stored record never set it.
     */
    private boolean swipeToClose;
    private BelsatroStyle style;

    public BelsatroScreenData() {
    }

    public BelsatroNavigationData getDefaultNavItem() {
        return defaultNavItem;
    }

    public RealmList<BelsatroNavigationData> getBottomNav() {
        return bottomNav;
    }

    public boolean isSwipeToClose() {
        return swipeToClose;
    }

    public BelsatroStyle getStyle() {
        return style;
    }
}
