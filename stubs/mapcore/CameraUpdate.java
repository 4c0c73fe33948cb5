/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), whose constructor is
 * internal and whose factory needs Play services, which cannot run here.
 */
package mapcore;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: target and zoom, made by CameraUpdateFactory for GoogleMap.moveCamera.
 */
public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    public CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
