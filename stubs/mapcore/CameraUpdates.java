/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps), under the
 * short (obfuscated) names the SDK's map code calls. The real factory needs Play services.
 */
package mapcore;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves for {@link MapHandle#g(MapCamera)}.
 */
public final class CameraUpdates {

    private CameraUpdates() {
    }

    /** newLatLngZoom */
    public static MapCamera a(LatLng latLng, float zoom) {
        return new MapCamera(latLng, zoom);
    }
}
