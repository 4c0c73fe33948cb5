/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps), under the
 * real names the SDK's map code calls. The real factory needs Play services.
 */
package mapcore;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves for {@link GoogleMap#moveCamera(CameraUpdate)}.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
