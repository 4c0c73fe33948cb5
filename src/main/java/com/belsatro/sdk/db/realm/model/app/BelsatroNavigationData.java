/*
 * Realm record of one navigation target, whose stored URL is turned into a click handler on
 * demand.
 */
package com.belsatro.sdk.db.realm.model.app;

import com.belsatro.sdk.activity.content.OnBelsatroContentClick;

import android.view.View;

import io.realm.RealmObject;

/**
 * A navigation target given by an internal URL (belsatro://type/key).
 */
public class BelsatroNavigationData extends RealmObject {
    private String internalUrl;

    public BelsatroNavigationData() {
    }

    public BelsatroNavigationData(String internalUrl) {
        this.internalUrl = internalUrl;
    }

    public String getInternalUrl() {
        return internalUrl;
    }

    /**
     * Each call builds a new listener from the current URL. Nothing here checks the URL, so a null
     * one is passed on as is.
     */
    public View.OnClickListener getOnBelsatroClickListener() {
        return new OnBelsatroContentClick().setInternalUrl(internalUrl);
    }
}
