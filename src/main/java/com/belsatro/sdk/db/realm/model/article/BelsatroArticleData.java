/*
 * Realm record of one article with a title, an HTML body and a linked style, which may be null
 * when none is stored.
 */
package com.belsatro.sdk.db.realm.model.article;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An article, stored under its key.
 */
public class BelsatroArticleData extends RealmObject {
    /**
     * Primary key: no two stored articles share it.
     */
    @PrimaryKey
    private String key;
    private String title;
    private String text;
    private BelsatroStyle style;

    public BelsatroArticleData() {
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The article's body as HTML.
     */
    public String getText() {
        return text;
    }

    public BelsatroStyle getStyle() {
        return style;
    }
}
