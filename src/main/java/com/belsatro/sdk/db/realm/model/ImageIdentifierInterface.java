package com.belsatro.sdk.db.realm.model;

import com.belsatro.sdk.service.image.ImageChooser;

/**
 * A record that has an image to show.
 */
public interface ImageIdentifierInterface {
    ImageChooser getImageChooser();
}
