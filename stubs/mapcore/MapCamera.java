/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition and CameraUpdate (play-services-maps),
 * under the short name the SDK's map code was written against (the type of MapHandle.e()). The real
 * GoogleMap needs Play services, which cannot run here.
 */
package mapcore;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera position: target and zoom. Also what CameraUpdates makes for MapHandle.g().
 */
public final class MapCamera {

    /** target */
    public final LatLng a;
    /** zoom */
    public final float b;

    public MapCamera(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }
}
