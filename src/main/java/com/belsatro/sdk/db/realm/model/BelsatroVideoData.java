/*
 * Realm record holding one video URL, with a static check callers can run before playing it.
 */
package com.belsatro.sdk.db.realm.model;

import com.belsatro.sdk.util.CTextUtils;

import io.realm.RealmObject;

/**
 * A video by its URL.
 */
public class BelsatroVideoData extends RealmObject {
    private String url;

    public BelsatroVideoData() {
    }

    public BelsatroVideoData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Static so it accepts a null record. It is false for null or an empty URL.
     */
    public static boolean hasVideo(BelsatroVideoData video) {
        return video != null && !CTextUtils.isEmpty(video.url);
    }
}
