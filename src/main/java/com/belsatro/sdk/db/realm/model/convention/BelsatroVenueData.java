/*
 * Describes one convention venue with id, position, title, image and style, kept in
 * BelsatroConventionData's venue list; time slots point to it through venueId.
 */
package com.belsatro.sdk.db.realm.model.convention;

import com.belsatro.sdk.db.realm.model.ImageIdentifierInterface;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.RealmObject;

/**
 * A venue of a convention; position orders the venues.
 */
public class BelsatroVenueData extends RealmObject implements ImageIdentifierInterface {
    private String id;
    /**
     * Only stored here; sorting by it is left to the reader, since the list keeps its own stored
     * order.
     */
    private int position;
    private String title;
    private BelsatroImageData image;
    private BelsatroStyle style;

    public BelsatroVenueData() {
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BelsatroImageData getImage() {
        return image;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    @Override
    public ImageChooser getImageChooser() {
        // Delegates to BelsatroUtil's image helper with the raw image field, which may be null.
        return BelsatroUtil.image().getImageChooser(image);
    }
}
