/*
 * Stores the signed-in user's profile row keyed by uuid, with name, anonymous flag, image and a
 * linked city; only the city can be changed through a setter.
 */
package com.belsatro.sdk.db.realm.model.user;

import com.belsatro.sdk.db.realm.model.ImageIdentifierInterface;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;
import com.belsatro.sdk.db.realm.model.location.BelsatroCityLocationData;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user's profile.
 */
public class BelsatroMyProfile extends RealmObject implements ImageIdentifierInterface {
    @PrimaryKey
    private String uuid;
    private String fullName;
    private boolean anonymous;
    private BelsatroImageData image;
    private BelsatroCityLocationData city;

    public BelsatroMyProfile() {
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public BelsatroCityLocationData getCity() {
        return city;
    }

    /**
     * On a managed profile this must run inside a Realm write transaction.
     */
    public void setCity(BelsatroCityLocationData city) {
        this.city = city;
    }

    @Override
    public ImageChooser getImageChooser() {
        // Passes the raw image link, which may be null, to BelsatroUtil's image helper.
        return BelsatroUtil.image().getImageChooser(image);
    }
}
