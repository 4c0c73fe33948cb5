/*
 * Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps), which needs Play
 * services. Made by mapcore.MapHandle from the real CircleOptions, which it keeps.
 */
package mapobjects;

import com.google.android.gms.maps.model.CircleOptions;

import java.util.List;

/**
 * A circle on the map.
 */
public final class MapCircle extends MapShape {

    public final CircleOptions options;

    public MapCircle(CircleOptions options, List<MapCircle> owner) {
        super(options.isVisible(), options.isClickable(), owner);
        this.options = options;
    }
}
