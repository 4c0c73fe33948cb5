/*
 * Stores one map item by key, tied to its map by mapKey, with its shape as a list of points, a
 * zoom range, a radius, images, a navigation target and an article. Favourite state is kept apart
 * in BelsatroFavouriteData rows, and the static isFavourite looks one up by the item's key.
 */
package com.belsatro.sdk.db.realm.model.map;

import com.belsatro.sdk.db.realm.model.app.BelsatroNavigationData;
import com.belsatro.sdk.db.realm.model.article.BelsatroArticleData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An item on a map: type "point", "polyline", "polygon" or "circle".
 */
public class BelsatroMapMarkerData extends RealmObject {
    @PrimaryKey
    private String key;
    private String mapKey;
    private String type;
    private String title;
    private String description;
    private String searchTerms;
    private BelsatroStyle style;
    private RealmList<BelsatroMapPoint> points;
    private int zoomMin;
    private int zoomMax;
    private int radius;
    private BelsatroImageData image;
    /**
     * markerIcon is separate from image; either link can be null.
     */
    private BelsatroImageData markerIcon;
    private BelsatroNavigationData navigation;
    private BelsatroArticleData article;

    public BelsatroMapMarkerData() {
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    public RealmList<BelsatroMapPoint> getPoints() {
        return points;
    }

    public int getZoomMin() {
        return zoomMin;
    }

    public int getZoomMax() {
        return zoomMax;
    }

    public int getRadius() {
        return radius;
    }

    public BelsatroImageData getImage() {
        return image;
    }

    public BelsatroImageData getMarkerIcon() {
        return markerIcon;
    }

    public BelsatroNavigationData getNavigation() {
        return navigation;
    }

    public BelsatroArticleData getArticle() {
        return article;
    }

    /**
     * The stored favourite of the map item with this key, or null when it is not a favourite.
     */
    public static BelsatroFavouriteData isFavourite(String key, Realm realm) {
        // Filters on type "mapItem" as well as key, so a favourite of another type with the same
        // key is not returned; since key is the favourites' primary key, at most one row can
        // match. Example: a stored favourite with key "k1" and a type other than "mapItem" makes
        // isFavourite("k1", realm) return null.
        return realm.where(BelsatroFavouriteData.class).equalTo("type", "mapItem").equalTo("key", key).findFirst();
    }
}
