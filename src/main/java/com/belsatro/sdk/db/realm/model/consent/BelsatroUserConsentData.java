/*
 * Stores one answer per consent key: the setters fill a new row before it is stored, and isConsent
 * reads the answer back.
 */
package com.belsatro.sdk.db.realm.model.consent;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user's saved answer to one consent.
 */
public class BelsatroUserConsentData extends RealmObject {
    /**
     * The primary key allows at most one stored answer per consent key.
     */
    @PrimaryKey
    private String consentKey;
    private boolean consent;

    public BelsatroUserConsentData() {
    }

    public boolean isConsent() {
        return consent;
    }

    public void setConsentKey(String consentKey) {
        this.consentKey = consentKey;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }
}
