/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), which needs Play
 * services, under the short (obfuscated) names the SDK's map code calls. Made by mapcore.MapHandle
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
public final class MapMarker {

    public final MarkerOptions options;
    public BitmapDescriptor icon;
    public float anchorU;
    public float anchorV;
    public Object tag;
    public boolean visible;
    public boolean removed;
    private final List<MapMarker> owner;

    public MapMarker(MarkerOptions options, List<MapMarker> owner) {
        this.options = options;
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.visible = options.isVisible();
        this.owner = owner;
    }

    /** getTag */
    public Object a() {
        return tag;
    }

    /** remove: takes the marker off the map. */
    public void b() {
        removed = true;
        owner.remove(this);
    }

    /** setAnchor */
    public void c(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** setIcon */
    public void d(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** setTag */
    public void e(Object tag) {
        this.tag = tag;
    }

    /** setVisible */
    public void f(boolean visible) {
        this.visible = visible;
    }
}
