/*
 * Holds an image URL and ratio and builds an ImageChooser from the URL; the other models pass
 * their BelsatroImageData to BelsatroUtil's image helper instead.
 */
package com.belsatro.sdk.db.realm.model.image;

import com.belsatro.sdk.db.realm.model.ImageIdentifierInterface;
import com.belsatro.sdk.service.image.ImageChooser;

import io.realm.RealmObject;

/**
 * An image by its URL, with its width:height ratio.
 */
public class BelsatroImageData extends RealmObject implements ImageIdentifierInterface {
    private String url;
    private float ratio;

    public BelsatroImageData() {
    }

    public String getUrl() {
        return url;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public ImageChooser getImageChooser() {
        // Builds a new chooser on each call; the ratio is not passed on.
        return new ImageChooser(url);
    }
}
