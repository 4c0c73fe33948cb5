/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), under the short
 * (obfuscated) names the SDK's map code calls. It keeps the settings; defaults as in UiSettings.
 */
package mapcore;

/**
 * The map's gesture and control settings.
 */
public final class MapUiSettings {

    public boolean mapToolbarEnabled = true;
    public boolean scrollGesturesEnabled = true;
    public boolean zoomControlsEnabled = false;
    public boolean zoomGesturesEnabled = true;

    /** setMapToolbarEnabled */
    public void a(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    /** setScrollGesturesEnabled */
    public void b(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    /** setZoomControlsEnabled */
    public void c(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /** setZoomGesturesEnabled */
    public void d(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
