/*
 * Stand-in for the members shared by com.google.android.gms.maps.model.Circle, Polygon and Polyline
 * (play-services-maps), under the short (obfuscated) names the SDK's map code calls. The real
 * shapes need Play services. A shape keeps its tag, visibility, clickability and removal.
 */
package mapobjects;

import java.util.List;

/**
 * A shape on a {@link mapcore.MapHandle}.
 */
public abstract class MapShape {

    public Object tag;
    public boolean visible;
    public boolean clickable;
    public boolean removed;
    private final List<? extends MapShape> owner;

    protected MapShape(boolean visible, boolean clickable, List<? extends MapShape> owner) {
        this.visible = visible;
        this.clickable = clickable;
        this.owner = owner;
    }

    /** getTag */
    public Object a() {
        return tag;
    }

    /** remove: takes the shape off the map. */
    public void b() {
        removed = true;
        owner.remove(this);
    }

    /** setClickable */
    public void c(boolean clickable) {
        this.clickable = clickable;
    }

    /** setTag */
    public void d(Object tag) {
        this.tag = tag;
    }

    /** setVisible */
    public void e(boolean visible) {
        this.visible = visible;
    }
}
