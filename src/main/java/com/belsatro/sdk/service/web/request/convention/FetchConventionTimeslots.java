package com.belsatro.sdk.service.web.request.convention;

import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;
import com.belsatro.sdk.service.web.BelsatroWebRequest;
import com.belsatro.sdk.util.CTextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

/**
 * One page of a convention's time slots, stored in Realm; the first page first drops the
 * convention's stored slots so removed ones go away, and the last page marks the convention as
 * updated now (internalUpdateTime). {@link #getNextNextToken()} names the next page.
 */
public class FetchConventionTimeslots extends BelsatroWebRequest {

    public final String conventionKey;
    public final String nextToken;
    public String nextNextToken;

    /** The answer: one page of time slots and the token of the next page (null on the last). */
    public static final class Page {
        public List<BelsatroTimeSlotData> timeSlots;
        public String nextToken;
    }

    public FetchConventionTimeslots(String conventionKey, String nextToken) {
        super("GET", "conventions/" + conventionKey + "/timeslots" + query(nextToken));
        this.conventionKey = conventionKey;
        this.nextToken = nextToken;
    }

    public FetchConventionTimeslots setOnAfterRequestListener(OnAfterRequestListener listener) {
        this.onAfterRequestListener = listener;
        return this;
    }

    /** The token of the page after this one, or null on the last page (or when the request failed). */
    public String getNextNextToken() {
        return nextNextToken;
    }

    @Override
    protected boolean onResponse(String answer) {
        Page page = GSON.fromJson(answer, Page.class);
        if (page == null || page.timeSlots == null) return false;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                if (nextToken == null) {
                    for (BelsatroTimeSlotData old : r.where(BelsatroTimeSlotData.class).equalTo("conventionKey", conventionKey).findAll()) {
                        old.deleteFromRealm();
                    }
                }
                r.copyToRealmOrUpdate(page.timeSlots);
                BelsatroConventionData convention = r.where(BelsatroConventionData.class).equalTo("key", conventionKey).findFirst();
                if (CTextUtils.isEmpty(page.nextToken) && convention != null) {
                    convention.setInternalUpdateTime(new Date());
                }
            });
        }
        nextNextToken = page.nextToken;
        return true;
    }

    private static String query(String nextToken) {
        try {
            return nextToken == null ? "" : "?nextToken=" + URLEncoder.encode(nextToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
