/*
 * Stores one programme slot, keyed by its key, that ties to its convention, day, venue and article
 * through id strings rather than Realm links, so each related object needs its own lookup.
 */
package com.belsatro.sdk.db.realm.model.convention;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A programme item of a convention: its day, venue, time and texts.
 */
public class BelsatroTimeSlotData extends RealmObject {
    @PrimaryKey
    private String key;
    private String conventionKey;
    /**
     * dayId and venueId are plain strings; no link ties them to a stored day or venue.
     */
    private String dayId;
    private String venueId;
    private String articleKey;
    private String title;
    private String description;
    private String searchTerms;
    /**
     * timeText is kept apart from start and end; nothing here derives one from the other.
     */
    private String timeText;
    private Date start;
    private Date end;

    public BelsatroTimeSlotData() {
    }

    public String getKey() {
        return key;
    }

    public String getDayId() {
        return dayId;
    }

    public String getVenueID() {
        return venueId;
    }

    public String getArticleKey() {
        return articleKey;
    }

    public String getTitle() {
        return title;
    }

    public String getTimeText() {
        return timeText;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
