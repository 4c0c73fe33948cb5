/*
 * Stand-in for the members shared by com.google.android.gms.maps.model.Circle, Polygon and Polyline
 * (play-services-maps), under the real names the SDK's map code calls. The real
 * shapes need Play services. A shape keeps its tag, visibility, clickability and removal.
 */
package mapobjects;

import java.util.List;

/**
 * A shape on a {@link mapcore.GoogleMap}.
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

    public Object getTag() {
        return tag;
    }

    /** Takes the shape off the map. */
    public void remove() {
        removed = true;
        owner.remove(this);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
