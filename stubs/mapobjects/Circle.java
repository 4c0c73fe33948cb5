/*
 * Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps), which needs Play
 * services. Made by mapcore.GoogleMap from the real CircleOptions, which it keeps.
 */
package mapobjects;

import com.google.android.gms.maps.model.CircleOptions;

import java.util.List;

/**
 * A circle on the map.
 */
public final class Circle extends MapShape {

    public final CircleOptions options;

    public Circle(CircleOptions options, List<Circle> owner) {
        super(options.isVisible(), options.isClickable(), owner);
        this.options = options;
    }
}
