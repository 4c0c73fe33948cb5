package com.belsatro.sdk.db.realm.model.consent;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

/**
 * A consent the user is asked for: title and description are HTML.
 */
public interface BelsatroConsentInterface {
    String getKey();

    String getTitle();

    String getDescription();

    boolean isDefaultSelected();

    BelsatroStyle getStyle();
}
