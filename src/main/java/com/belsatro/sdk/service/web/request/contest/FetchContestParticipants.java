package com.belsatro.sdk.service.web.request.contest;

import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.web.BelsatroWebRequest;

import java.util.List;

import io.realm.Realm;

/**
 * One page of a contest's participants in the given order, stored in Realm (the first page drops
 * the contest's stored ones first); {@link #getNextPageKey()} names the next page.
 */
public class FetchContestParticipants extends BelsatroWebRequest {

    /** Order of the participants; apiString is the server's name for it. */
    public enum ParticipantOrder {
        RUNNING_NUMBER("running_number"),
        MOST_VOTED("most_voted");

        public final String apiString;

        ParticipantOrder(String apiString) {
            this.apiString = apiString;
        }
    }

    /** The answer; nextPageKey is null on the last page. */
    public static final class Page {
        public List<BelsatroParticipantData> participants;
        public String nextPageKey;
    }

    public final String contestKey;
    public final String continuationKey;
    public String nextPageKey;

    public FetchContestParticipants(String contestKey, ParticipantOrder order, String continuationKey) {
        super("GET", "contests/" + contestKey + "/participants?order=" + order.apiString
                + (continuationKey == null ? "" : "&continuationKey=" + continuationKey));
        this.contestKey = contestKey;
        this.continuationKey = continuationKey;
    }

    /** Null after the last page (or a failure). */
    public String getNextPageKey() {
        return nextPageKey;
    }

    @Override
    protected boolean onResponse(String answer) {
        Page page = GSON.fromJson(answer, Page.class);
        if (page == null || page.participants == null) return false;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                if (continuationKey == null) {
                    for (BelsatroParticipantData old : r.where(BelsatroParticipantData.class).equalTo("contestKey", contestKey).findAll()) {
                        old.deleteFromRealm();
                    }
                }
                r.copyToRealmOrUpdate(page.participants);
            });
        }
        nextPageKey = page.nextPageKey;
        return true;
    }
}
