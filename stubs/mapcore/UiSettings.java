/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), under the real names
 * the SDK's map code calls. It keeps the settings; defaults as in UiSettings.
 */
package mapcore;

/**
 * The map's gesture and control settings.
 */
public final class UiSettings {

    public boolean mapToolbarEnabled = true;
    public boolean scrollGesturesEnabled = true;
    public boolean zoomControlsEnabled = false;
    public boolean zoomGesturesEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
