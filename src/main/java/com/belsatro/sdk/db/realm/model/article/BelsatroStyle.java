/*
 * Realm record of display settings reused by several records, such as screens, articles and
 * buttons. Colours stay strings and are converted by the caller; for example, the subscription OK
 * button parses textColor and primaryColor.
 */
package com.belsatro.sdk.db.realm.model.article;

import io.realm.RealmObject;

/**
 * Colours (hex strings), font, size, alpha and modifier tokens of a view.
 */
public class BelsatroStyle extends RealmObject {
    private String primaryColor;
    private String secondaryColor;
    private String textColor;
    private String bgColor;
    private String fontKey;
    private String modifier;
    /**
     * Boxed types, so an unset size or alpha stays null and a caller can tell a missing value from
     * zero.
     */
    private Integer size;
    private Float alpha;

    public BelsatroStyle() {
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFontKey() {
        return fontKey;
    }

    public String getModifier() {
        return modifier;
    }

    public Integer getSize() {
        return size;
    }

    public Float getAlpha() {
        return alpha;
    }
}
