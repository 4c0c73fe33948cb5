/*
 * Wraps one search term; both BelsatroConventionData and BelsatroMapData keep lists of these.
 */
package com.belsatro.sdk.db.realm.model.convention;

import io.realm.RealmObject;

/**
 * A suggested search term.
 */
public class BelsatroSearchHelp extends RealmObject {
    private String term;

    public BelsatroSearchHelp() {
    }

    public String getTerm() {
        return term;
    }
}
