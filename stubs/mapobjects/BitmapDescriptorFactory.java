/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps), whose
 * factory needs Play services, under the real names the SDK's map code calls. It makes
 * real BitmapDescriptors that wrap the bitmap (or the text "defaultMarker"); a test reads it back
 * with ObjectWrapper.unwrap(descriptor.zza()).
 */
package mapobjects;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Marker icons.
 */
public final class BitmapDescriptorFactory {

    public static final String DEFAULT_MARKER = "defaultMarker";

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(ObjectWrapper.wrap(DEFAULT_MARKER));
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
    }
}
