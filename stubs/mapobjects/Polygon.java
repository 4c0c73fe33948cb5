/*
 * Stand-in for com.google.android.gms.maps.model.Polygon (play-services-maps), which needs Play
 * services. Made by mapcore.GoogleMap from the real PolygonOptions, which it keeps.
 */
package mapobjects;

import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

/**
 * A polygon on the map.
 */
public final class Polygon extends MapShape {

    public final PolygonOptions options;

    public Polygon(PolygonOptions options, List<Polygon> owner) {
        super(options.isVisible(), options.isClickable(), owner);
        this.options = options;
    }
}
