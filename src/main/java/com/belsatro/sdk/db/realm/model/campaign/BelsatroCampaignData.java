/*
 * Realm record of a code campaign, keyed by campaignKey: the article to show, the running window
 * from start to end, a link, the user's own code and whether sign-in is needed.
 */
package com.belsatro.sdk.db.realm.model.campaign;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A code campaign: its article, running time, link and the user's code.
 */
public class BelsatroCampaignData extends RealmObject {
    @PrimaryKey
    private String campaignKey;
    private String articleKey;
    private String myCode;
    private String link;
    /**
     * Nullable objects. This record only stores them; it does not check that start precedes end or
     * compare either one with the current time.
     */
    private Date start;
    private Date end;
    /**
     * A Java boolean, so it reads false when the stored record never set it.
     */
    private boolean authRequired;

    public BelsatroCampaignData() {
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getArticleKey() {
        return articleKey;
    }

    public String getMyCode() {
        return myCode;
    }

    public String getLink() {
        return link;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }
}
