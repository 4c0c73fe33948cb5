/*
 * Stores a convention as a Realm row keyed by its key, holding lists of days, venues and search
 * helps plus custom data, image and style. Time slots are not linked here; BelsatroTimeSlotData
 * carries a conventionKey field instead. internalUpdateTime is the only field with a setter.
 */
package com.belsatro.sdk.db.realm.model.convention;

import com.belsatro.sdk.db.realm.BelsatroCustomData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A convention: its days, venues, search help, look and custom settings.
 */
public class BelsatroConventionData extends RealmObject {
    @PrimaryKey
    private String key;
    /**
     * A RealmList keeps its stored order, so days come back in the order they were written.
     */
    private RealmList<BelsatroConventionDayData> days;
    private RealmList<BelsatroVenueData> venues;
    private RealmList<BelsatroSearchHelp> searchHelps;
    private BelsatroCustomData customData;
    private BelsatroImageData image;
    private BelsatroStyle style;
    private Date internalUpdateTime;

    public BelsatroConventionData() {
    }

    public String getKey() {
        return key;
    }

    public RealmList<BelsatroConventionDayData> getDays() {
        return days;
    }

    public RealmList<BelsatroVenueData> getVenues() {
        return venues;
    }

    public RealmList<BelsatroSearchHelp> getSearchHelps() {
        return searchHelps;
    }

    public BelsatroCustomData getCustomData() {
        return customData;
    }

    public BelsatroImageData getImage() {
        return image;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    public Date getInternalUpdateTime() {
        return internalUpdateTime;
    }

    /**
     * On a managed object this must run inside a Realm write transaction.
     */
    public void setInternalUpdateTime(Date internalUpdateTime) {
        this.internalUpdateTime = internalUpdateTime;
    }
}
