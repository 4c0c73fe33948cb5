/*
 * Describes one convention day by id, start, end and style; BelsatroTimeSlotData refers to a day
 * through its dayId rather than a link.
 */
package com.belsatro.sdk.db.realm.model.convention;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

import io.realm.RealmObject;

import java.util.Date;

/**
 * One day of a convention.
 */
public class BelsatroConventionDayData extends RealmObject {
    /**
     * Not a primary key, so Realm does not check ids for uniqueness.
     */
    private String id;
    private Date start;
    private Date end;
    private BelsatroStyle style;

    public BelsatroConventionDayData() {
    }

    public String getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public BelsatroStyle getStyle() {
        return style;
    }
}
