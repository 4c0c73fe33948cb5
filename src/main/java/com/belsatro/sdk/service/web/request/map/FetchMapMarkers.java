package com.belsatro.sdk.service.web.request.map;

import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.service.web.BelsatroWebRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import io.realm.Realm;

/**
 * One page of a map's markers. The markers are stored in Realm; the first page first drops the
 * map's stored markers so removed ones go away. {@link #getNextPageKey()} names the next page.
 */
public class FetchMapMarkers extends BelsatroWebRequest {

    public final String mapKey;
    public final String continuationKey;
    public String nextPageKey;

    /** The answer: one page of markers and the key of the next page (null on the last). */
    public static final class Page {
        public List<BelsatroMapMarkerData> markers;
        public String nextPageKey;
    }

    public FetchMapMarkers(String mapKey, String continuationKey) {
        super("GET", "maps/" + mapKey + "/markers" + query(continuationKey));
        this.mapKey = mapKey;
        this.continuationKey = continuationKey;
    }

    public void setOnAfterRequestListener(OnAfterRequestListener listener) {
        this.onAfterRequestListener = listener;
    }

    /** The key of the next page, or null when this was the last one (or the request failed). */
    public String getNextPageKey() {
        return nextPageKey;
    }

    @Override
    protected boolean onResponse(String answer) {
        Page page = GSON.fromJson(answer, Page.class);
        if (page == null || page.markers == null) return false;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                if (continuationKey == null) {
                    for (BelsatroMapMarkerData old : r.where(BelsatroMapMarkerData.class).equalTo("mapKey", mapKey).findAll()) {
                        old.deleteFromRealm();
                    }
                }
                r.copyToRealmOrUpdate(page.markers);
            });
        }
        nextPageKey = page.nextPageKey;
        return true;
    }

    private static String query(String continuationKey) {
        try {
            return continuationKey == null ? "" : "?continuationKey=" + URLEncoder.encode(continuationKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
