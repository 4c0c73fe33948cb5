/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), which needs Play
 * services, under the real names the SDK's map code calls. Made by mapcore.GoogleMap
 * from the real MarkerOptions, which it keeps; it keeps its icon, anchor, tag, visibility and
 * removal.
 */
package mapobjects;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * A marker on the map.
 */
public final class Marker {

    public final MarkerOptions options;
    public BitmapDescriptor icon;
    public float anchorU;
    public float anchorV;
    public Object tag;
    public boolean visible;
    public boolean removed;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.visible = options.isVisible();
        this.owner = owner;
    }

    public Object getTag() {
        return tag;
    }

    /** Takes the marker off the map. */
    public void remove() {
        removed = true;
        owner.remove(this);
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
