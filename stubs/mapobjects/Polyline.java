/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps), which needs Play
 * services. Made by mapcore.GoogleMap from the real PolylineOptions, which it keeps.
 */
package mapobjects;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * A polyline on the map.
 */
public final class Polyline extends MapShape {

    public final PolylineOptions options;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        super(options.isVisible(), options.isClickable(), owner);
        this.options = options;
    }
}
