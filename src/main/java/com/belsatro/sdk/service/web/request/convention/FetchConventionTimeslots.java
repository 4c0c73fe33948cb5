package com.belsatro.sdk.service.web.request.convention;

import com.belsatro.sdk.service.web.BelsatroWebRequest;

/**
 * One page of a convention's time slots, stored in Realm; {@link #getNextNextToken()} names the
 * next page.
 */
public class FetchConventionTimeslots extends BelsatroWebRequest {

    public final String conventionKey;
    public final String nextToken;
    public String nextNextToken;

    public FetchConventionTimeslots(String conventionKey, String nextToken) {
        super("GET", "conventions/" + conventionKey + "/timeslots");
        this.conventionKey = conventionKey;
        this.nextToken = nextToken;
    }

    public FetchConventionTimeslots setOnAfterRequestListener(OnAfterRequestListener listener) {
        this.onAfterRequestListener = listener;
        return this;
    }

    /** The token of the page after this one, or null on the last page. */
    public String getNextNextToken() {
        return nextNextToken;
    }

    @Override
    public void runRequest() {
        throw new UnsupportedOperationException("J31 fetch convention time slots");
    }
}
