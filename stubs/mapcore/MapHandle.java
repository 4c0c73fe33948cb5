/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), which needs Play services
 * and cannot run here. Under the short (obfuscated) names the SDK's map code calls, it keeps the
 * markers and shapes added (made from the real *Options classes), the camera position, the zoom
 * limits, the UI settings and the listeners. Listeners are public fields so a test can play a tap:
 * e.g. map.markerClickListener.onMarkerClick(map.markers.get(0)).
 */
package mapcore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapobjects.MapCircle;
import mapobjects.MapMarker;
import mapobjects.MapPolygon;
import mapobjects.MapPolyline;

/**
 * The map: what was drawn on it and where its camera is.
 */
public final class MapHandle {

    /** Stands for GoogleMap.OnMarkerClickListener. */
    public interface MarkerClickListener {
        boolean onMarkerClick(MapMarker marker);
    }

    /** Stands for GoogleMap.OnMapClickListener. */
    public interface MapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Stands for GoogleMap.OnCameraIdleListener. */
    public interface CameraChangeListener {
        void onCameraIdle();
    }

    /** Stands for GoogleMap.OnPolylineClickListener. */
    public interface InfoWindowClickListener {
        void onPolylineClick(MapPolyline polyline);
    }

    /** Stands for GoogleMap.OnPolygonClickListener. */
    public interface InfoWindowLongClickListener {
        void onPolygonClick(MapPolygon polygon);
    }

    /** Stands for GoogleMap.OnCircleClickListener. */
    public interface MarkerInfoListener {
        void onCircleClick(MapCircle circle);
    }

    /** GoogleMap's own zoom range for the normal map type. */
    private static final float MAP_MIN_ZOOM = 2f;
    private static final float MAP_MAX_ZOOM = 21f;

    public final List<MapMarker> markers = new ArrayList<>();
    public final List<MapCircle> circles = new ArrayList<>();
    public final List<MapPolygon> polygons = new ArrayList<>();
    public final List<MapPolyline> polylines = new ArrayList<>();
    public final MapUiSettings uiSettings = new MapUiSettings();
    public float minZoom = MAP_MIN_ZOOM;
    public float maxZoom = MAP_MAX_ZOOM;
    /** Starts like GoogleMap: the whole world at the lowest zoom. */
    public MapCamera camera = new MapCamera(new LatLng(0, 0), MAP_MIN_ZOOM);

    public MarkerClickListener markerClickListener;
    public MapClickListener mapClickListener;
    public CameraChangeListener cameraChangeListener;
    public InfoWindowClickListener polylineClickListener;
    public InfoWindowLongClickListener polygonClickListener;
    public MarkerInfoListener circleClickListener;

    /** addCircle */
    public MapCircle a(CircleOptions options) {
        MapCircle circle = new MapCircle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** addMarker */
    public MapMarker b(MarkerOptions options) {
        MapMarker marker = new MapMarker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** addPolygon */
    public MapPolygon c(PolygonOptions options) {
        MapPolygon polygon = new MapPolygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    /** addPolyline */
    public MapPolyline d(PolylineOptions options) {
        MapPolyline polyline = new MapPolyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** getCameraPosition */
    public MapCamera e() {
        return camera;
    }

    /** getUiSettings */
    public MapUiSettings f() {
        return uiSettings;
    }

    /**
     * moveCamera: moves at once (zoom kept within the limits); the camera idle listener is called
     * afterwards on the main thread.
     */
    public void g(MapCamera update) {
        camera = new MapCamera(update.a, Math.max(minZoom, Math.min(maxZoom, update.b)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraIdle();
        });
    }

    /** setMaxZoomPreference: kept within the map's range; a lower minimum follows it down. */
    public void h(float zoom) {
        maxZoom = Math.max(MAP_MIN_ZOOM, Math.min(MAP_MAX_ZOOM, zoom));
        minZoom = Math.min(minZoom, maxZoom);
    }

    /** setMinZoomPreference: kept within the map's range; a higher maximum follows it up. */
    public void i(float zoom) {
        minZoom = Math.max(MAP_MIN_ZOOM, Math.min(MAP_MAX_ZOOM, zoom));
        maxZoom = Math.max(maxZoom, minZoom);
    }

    /** setOnCameraIdleListener */
    public void j(CameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** setOnCircleClickListener */
    public void k(MarkerInfoListener listener) {
        circleClickListener = listener;
    }

    /** setOnMapClickListener */
    public void l(MapClickListener listener) {
        mapClickListener = listener;
    }

    /** setOnMarkerClickListener */
    public void m(MarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** setOnPolygonClickListener */
    public void n(InfoWindowLongClickListener listener) {
        polygonClickListener = listener;
    }

    /** setOnPolylineClickListener */
    public void o(InfoWindowClickListener listener) {
        polylineClickListener = listener;
    }
}
