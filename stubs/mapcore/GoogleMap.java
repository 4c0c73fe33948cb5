/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), which needs Play services
 * and cannot run here. Under the real names, it keeps the markers and shapes added (made from the
 * real *Options classes), the camera position, the zoom limits, the UI settings and the listeners.
 * Listeners are public fields so a test can play a tap:
 * e.g. map.markerClickListener.onMarkerClick(map.markers.get(0)).
 */
package mapcore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapobjects.Circle;
import mapobjects.Marker;
import mapobjects.Polygon;
import mapobjects.Polyline;

/**
 * The map: what was drawn on it and where its camera is.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    /** GoogleMap's own zoom range for the normal map type. */
    private static final float MAP_MIN_ZOOM = 2f;
    private static final float MAP_MAX_ZOOM = 21f;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public float minZoom = MAP_MIN_ZOOM;
    public float maxZoom = MAP_MAX_ZOOM;
    /** Starts like GoogleMap: the whole world at the lowest zoom. */
    public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MAP_MIN_ZOOM);

    public OnMarkerClickListener markerClickListener;
    public OnMapClickListener mapClickListener;
    public OnCameraIdleListener cameraIdleListener;
    public OnPolylineClickListener polylineClickListener;
    public OnPolygonClickListener polygonClickListener;
    public OnCircleClickListener circleClickListener;

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Moves at once (zoom kept within the limits); the camera idle listener is called afterwards on
     * the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        camera = CameraPosition.fromLatLngZoom(update.target, Math.max(minZoom, Math.min(maxZoom, update.zoom)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** Kept within the map's range; a lower minimum follows it down. */
    public void setMaxZoomPreference(float zoom) {
        maxZoom = Math.max(MAP_MIN_ZOOM, Math.min(MAP_MAX_ZOOM, zoom));
        minZoom = Math.min(minZoom, maxZoom);
    }

    /** Kept within the map's range; a higher maximum follows it up. */
    public void setMinZoomPreference(float zoom) {
        minZoom = Math.max(MAP_MIN_ZOOM, Math.min(MAP_MAX_ZOOM, zoom));
        maxZoom = Math.max(maxZoom, minZoom);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }
}
