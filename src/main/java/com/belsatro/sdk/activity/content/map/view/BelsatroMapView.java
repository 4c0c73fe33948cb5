/*
 * Draws a list of map records on a map widget as point markers, polylines, polygons and circles,
 * and shows or hides each one by camera zoom. Work that needs the map goes through whenMapReady,
 * which runs it at once when the map handle is set, or queues it until onMapReady stores the
 * handle and flushes the queue. setMarkers copies the list, removes what was drawn and schedules
 * drawMarkers. Shapes are drawn at once, while point icons load asynchronously and are added on
 * the UI thread, with markerSetCount dropping work from a replaced list. Each drawn object is
 * tagged with its record key and kept as a MapOverlay, so click handlers can find its record and
 * updateZoomVisibility can toggle it; setMapData must come before updateMapControls, which does
 * nothing without map data.
 */
package com.belsatro.sdk.activity.content.map.view;

import mapcore.CameraUpdateFactory;
import mapcore.GoogleMap;
import mapcore.MapView;
import mapcore.UiSettings;

import mapobjects.BitmapDescriptorFactory;
import mapobjects.Circle;
import mapobjects.Marker;
import mapobjects.Polygon;
import mapobjects.Polyline;

import mapsupport.MapOverlay;
import mapsupport.MarkerIconLoader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapControlData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapPoint;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.image.BelsatroImageService;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroNonNullResultListener;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.List;

public class BelsatroMapView extends MapView {

    /**
     * Start zoom from the map controls, used by centerOnPointAtZoom; it stays 0 until
     * updateMapControls runs with controls present.
     */
    public int zoom = 0;
    public BelsatroMapData mapData = null;
    public BelsatroStyle style;
    public final ArrayList<BelsatroMapMarkerData> markerDataList = new ArrayList<>();
    /**
     * Each drawn map object with its type string and zoom range; filled by drawMarkers and
     * addMarker, read by findPointByKey and updateZoomVisibility, and emptied by removeOverlays.
     */
    public final ArrayList<MapOverlay> overlays = new ArrayList<>();
    /** Counts setMarkers calls, so the draw and the icons of a replaced marker list are dropped. */
    public int markerSetCount;
    public final Bitmap selectedMarkerIcon = BelsatroImageService.getInstance().getBitmapFromDrawable(R.drawable.belsatro_marker_pin, R.color.belsatro_green);
    /**
     * Record whose drawn marker setMarkerIcon gives a new icon.
     */
    public BelsatroMapMarkerData selectedMarkerData;
    public GoogleMap map;
    public Marker pulseMarker;
    public ValueAnimator pulseAnimator;
    /**
     * Lets updateMapControls move the camera to the start point only the first time controls are
     * applied, so later calls keep the current camera.
     */
    public boolean initialCameraPending = true;
    public BelsatroResultListener<BelsatroMapMarkerData> markerClickListener;
    public BelsatroResultListener<LatLng> mapClickListener;

    /**
     * The tag is the record key set in addMarker; returning false does not report the click as
     * consumed to the map.
     */
    public final GoogleMap.OnMarkerClickListener markerClickHandler = marker -> {
        Object markerTag = marker.getTag();
        if (markerTag instanceof String) {
            notifyMarkerClick((String) markerTag);
        }
        return false;
    };

    /**
     * Polylines, polygons and circles carry the same key tag, so all three handlers share the
     * lookup in notifyMarkerClick.
     */
    public final GoogleMap.OnPolylineClickListener polylineClickHandler = polyline -> {
        Object markerTag = polyline.getTag();
        if (markerTag instanceof String) {
            notifyMarkerClick((String) markerTag);
        }
    };

    public final GoogleMap.OnPolygonClickListener polygonClickHandler = polygon -> {
        Object markerTag = polygon.getTag();
        if (markerTag instanceof String) {
            notifyMarkerClick((String) markerTag);
        }
    };

    public final GoogleMap.OnCircleClickListener circleClickHandler = circle -> {
        Object markerTag = circle.getTag();
        if (markerTag instanceof String) {
            notifyMarkerClick((String) markerTag);
        }
    };

    /**
     * Zoom visibility is re-evaluated each time the camera stops moving.
     */
    public final GoogleMap.OnCameraIdleListener cameraIdleHandler = this::updateZoomVisibility;

    /**
     * Map taps are passed on only when a listener is set; with none they are ignored.
     */
    public final GoogleMap.OnMapClickListener mapClickHandler = latLng -> {
        if (mapClickListener != null) {
            mapClickListener.onResult(latLng);
        }
    };
    /**
     * Callbacks from whenMapReady made before the handle arrived; guarded by synchronizing on the
     * list itself and flushed by onMapReady.
     */
    public final ArrayList<BelsatroNonNullResultListener<GoogleMap>> pendingMapReadyCallbacks = new ArrayList<>();

    /**
     * Unlike the other two constructors, this one requests no map handle, so queued work waits
     * until onMapReady is called from outside.
     */
    public BelsatroMapView(Context context) {
        super(context);
    }

    public BelsatroMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requests the map handle; onMapReady receives it and runs the queued work.
        getMapAsync(this::onMapReady);
    }

    public BelsatroMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getMapAsync(this::onMapReady);
    }

    /**
     * Bounces the pulse marker by animating its anchor.
     */
    public final void startPulseAnimation() {
        if (pulseAnimator != null) {
            // stop the previous animator
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // Anchor y is the animated value plus 1, so over 600 ms it goes 1.0, 1.5, 1.0: at 1.5 the
        // map point sits half an icon height below the image, lifting the pin and dropping it back
        // with a bounce; pulseMarker must be set before frames run.
        pulseAnimator = ValueAnimator.ofFloat(0f, .5f, 0f);
        pulseAnimator.setDuration(600);
        pulseAnimator.setInterpolator(new BounceInterpolator());

        pulseAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            pulseMarker.setAnchor(.5f, animatedValue + 1.0f);
        });

        pulseAnimator.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the animator so no frame touches the marker after the map is destroyed.
        if(pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    public void setMapData(BelsatroMapData mapData) {
        // A null argument is ignored, keeping the previous data and style.
        if (mapData == null) return;
        this.mapData = mapData;
        // This style is added as the "map" parent style for every drawn item.
        this.style = mapData.getStyle();
    }

    public void setMarkerClickListener(BelsatroResultListener<BelsatroMapMarkerData> listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(BelsatroResultListener<LatLng> listener) {
        this.mapClickListener = listener;
    }

    /**
     * Searches the current record copy linearly and takes the first record whose key matches; an
     * unmatched key triggers no callback.
     */
    public final void notifyMarkerClick(String key) {
        if (key == null) return;

        BelsatroMapMarkerData found = null;
        if (markerDataList != null) {
            for (BelsatroMapMarkerData markerData : markerDataList) {
                if (markerData.getKey().equals(key)) {
                    found = markerData;
                    break;
                }
            }
        }

        if (found != null) {
            markerClickListener.onResult(found);
        }
    }

    /**
     * The handle is stored before the queue is flushed, so a callback that calls whenMapReady
     * again runs at once instead of being added to the list mid-iteration, which would throw a
     * ConcurrentModificationException.
     */
    public final void onMapReady(final GoogleMap mapHandle) {
        QLog.d("C-MapView","onMapReady mapview");
        this.map = mapHandle;

        synchronized (pendingMapReadyCallbacks) {
            for (BelsatroNonNullResultListener<GoogleMap> callback : pendingMapReadyCallbacks) {
                callback.onResult(mapHandle);
            }
            pendingMapReadyCallbacks.clear();
        }

        // Click and camera listeners are registered after the queued work has run.
        mapHandle.setOnMarkerClickListener(markerClickHandler);
        mapHandle.setOnPolylineClickListener(polylineClickHandler);
        mapHandle.setOnPolygonClickListener(polygonClickHandler);
        mapHandle.setOnCircleClickListener(circleClickHandler);
        mapHandle.setOnMapClickListener(mapClickHandler);
        mapHandle.setOnCameraIdleListener(cameraIdleHandler);
    }

    public final void setMarkers(List<BelsatroMapMarkerData> markerDataList) {
        // A null list is ignored and leaves the previous markers drawn.
        if (markerDataList == null) return;
        this.markerDataList.clear();
        this.markerDataList.addAll(markerDataList);

        // Old map objects are removed at once, even if the map is not ready yet.
        removeOverlays();

        // Drawing waits for the map. It is given the caller's list, not the copy kept in
        // markerDataList, and is skipped when the markers were set again in the meantime.
        int set = ++markerSetCount;
        // Example: two calls before the map is ready queue two callbacks with the counter at 2;
        // the first sees set 1, not 2, and skips, so only the second list is drawn.
        whenMapReady(it -> {
            if (set == markerSetCount) drawMarkers(markerDataList, it);
        });
    }

    public final void drawMarkers(List<BelsatroMapMarkerData> markerDataList, GoogleMap mapHandle) {
        // Dispatches on the record's type string; an unknown type draws nothing. Shapes are added
        // to the map and to overlays right away, while points only start icon loading.
        for (BelsatroMapMarkerData item : markerDataList) {
            switch (item.getType()) {
                case "point": {
                    loadMarkerIcon(mapHandle, item);
                    break;
                }
                case "polyline": {
                    // The map handle from whenMapReady is never null; this check stops shapes from
                    // being drawn if the method is called directly with null.
                    if (mapHandle == null) break;
                    List<BelsatroMapPoint> data = new ArrayList<>();

                    StyleUtilEngine calculator = BelsatroUtil.style();
                    calculator.setStyle(item.getStyle());

                    // Points are copied only when present; otherwise data stays empty and an empty
                    // line is drawn.
                    List<BelsatroMapPoint> dataList = item.getPoints();
                    if (!dataList.isEmpty()) {
                        data.clear();
                        data.addAll(dataList);
                    }

                    // The map's style from setMapData is added as the parent of the record's own
                    // style before any value is read.
                    calculator.addParentStyle("map", this.style);
                    int strokeWidth = calculator.getSize(2);
                    float alpha = calculator.getAlpha(0.1f);
                    int backgroundColor = calculator.getBackgroundColor(BelsatroSettings.getColor(R.color.belsatro_primary_dark));
                    // The line is drawn in the background colour with its alpha changed to the
                    // style alpha.
                    int backgroundAlphaColor = BelsatroUtil.color().adjustAlpha(backgroundColor, alpha);

                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.clickable(true);
                    List<LatLng> points = new ArrayList<>();
                    for (BelsatroMapPoint point : data) {
                        points.add(new LatLng(point.getLat(), point.getLon()));
                    }

                    // Round caps and joints give the line rounded ends and corners.
                    Polyline polyline = mapHandle.addPolyline(polylineOptions.addAll(points)
                            .color(backgroundAlphaColor)
                            .startCap(new RoundCap())
                            .endCap(new RoundCap())
                            .jointType(JointType.ROUND)
                            .width(strokeWidth));

                    // The key tag lets polylineClickHandler find this record.
                    polyline.setTag(item.getKey());

                    MapOverlay overlay = new MapOverlay("polyline", polyline);
                    // Zoom limits are copied as given; 0 means no limit of its own, which
                    // updateZoomVisibility fills from the map controls.
                    overlay.zoomMin = item.getZoomMin();
                    overlay.zoomMax = item.getZoomMax();
                    this.overlays.add(overlay);

                    break;
                }
                case "polygon": {
                    if (mapHandle == null) break;
                    List<BelsatroMapPoint> data = new ArrayList<>();
                    StyleUtilEngine calculator = BelsatroUtil.style();
                    calculator.setStyle(item.getStyle());
                    List<BelsatroMapPoint> dataList = item.getPoints();
                    if (!dataList.isEmpty()) {
                        data.clear();
                        data.addAll(dataList);
                    }

                    calculator.addParentStyle("map", this.style);
                    int strokeWidth = calculator.getSize(2);
                    float alpha = calculator.getAlpha(.1f);
                    // Only the stroke gets the style alpha; the fill uses the secondary colour as
                    // it is.
                    int strokeColor = calculator.getPrimaryColor(BelsatroSettings.getColor(R.color.belsatro_primary));
                    int backgroundColor = calculator.getSecondaryColor(BelsatroSettings.getColor(R.color.belsatro_primary_dark));
                    int strokeAlphaColor = BelsatroUtil.color().adjustAlpha(strokeColor, alpha);
                    PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.clickable(true);

                    List<LatLng> points = new ArrayList<>();
                    for (BelsatroMapPoint point : data) {
                        points.add(new LatLng(point.getLat(), point.getLon()));
                    }

                    Polygon polygon = mapHandle.addPolygon(polygonOptions.addAll(points)
                            .strokeColor(strokeAlphaColor)
                            .fillColor(backgroundColor)
                            .strokeWidth(strokeWidth)
                            .strokeJointType(JointType.ROUND));

                    polygon.setTag(item.getKey());

                    MapOverlay overlay = new MapOverlay("polygon", polygon);
                    overlay.zoomMin = item.getZoomMin();
                    overlay.zoomMax = item.getZoomMax();
                    this.overlays.add(overlay);

                    break;
                }
                case "circle": {
                    if (mapHandle == null) break;
                    List<BelsatroMapPoint> data = new ArrayList<>();

                    StyleUtilEngine calculator = BelsatroUtil.style();
                    calculator.setStyle(item.getStyle());
                    calculator.addParentStyle("map", this.style);

                    // The circle is centred on the first point, so a circle record needs at least
                    // one point or data.get(0) throws.
                    List<BelsatroMapPoint> dataList = item.getPoints();
                    if (!dataList.isEmpty()) {
                        data.clear();
                        data.addAll(dataList);
                    }

                    // The radius comes from the record and goes unchanged to the circle options,
                    // which treat it as metres.
                    int radius = item.getRadius();
                    float alpha = calculator.getAlpha(0.1f);
                    int strokeWidth = calculator.getSize(2);
                    int strokeColor = calculator.getPrimaryColor(Color.BLACK);
                    int backgroundColor = calculator.getSecondaryColor(Color.BLACK);
                    int strokeAlphaColor = BelsatroUtil.color().adjustAlpha(strokeColor, alpha);

                    Circle circle = mapHandle.addCircle(new CircleOptions().clickable(true)
                            .radius(radius)
                            .center(new LatLng(data.get(0).getLat(), data.get(0).getLon()))
                            .strokeColor(strokeAlphaColor)
                            .fillColor(backgroundColor)
                            .strokeWidth(strokeWidth));

                    circle.setTag(item.getKey());

                    MapOverlay overlay = new MapOverlay("circle", circle);
                    overlay.zoomMin = item.getZoomMin();
                    overlay.zoomMax = item.getZoomMax();
                    this.overlays.add(overlay);
                    break;
                }
            }
        }
    }

    public final void loadMarkerIcon(GoogleMap mapHandle, BelsatroMapMarkerData markerData) {
        // An icon that arrives after the markers were set again belongs to the replaced list and is dropped.
        int set = markerSetCount;
        BelsatroResultListener<Bitmap> listener = ((Bitmap bitmap) -> {
            BelsatroWorkService.runOnUiThread(() -> {
                if (set == markerSetCount) addMarker(mapHandle, markerData, bitmap);
            });
        });

        // Records with neither image nor marker icon get a black pin at once; even so, addMarker
        // runs only through runOnUiThread.
        if (markerData.getImage() == null && markerData.getMarkerIcon() == null) {
            listener.onResult(BelsatroImageService.getInstance().getBitmapFromDrawable(R.drawable.belsatro_marker_pin, R.color.belsatro_black));
        } else {
            MarkerIconLoader loader = new MarkerIconLoader(markerData);
            loader.listener = listener;
            loader.load();
        }
    }

    /**
     * Places the marker at the record's first point, so a point record needs at least one point. A
     * null bitmap falls back to the default marker icon.
     */
    public final void addMarker(GoogleMap mapHandle, BelsatroMapMarkerData markerData, Bitmap bitmap) {
        StyleUtilEngine calculator = BelsatroUtil.style();
        List<BelsatroMapPoint> data = new ArrayList<>();

        List<BelsatroMapPoint> dataList = markerData.getPoints();
        if (!dataList.isEmpty()) {
            data.clear();
            data.addAll(dataList);
        }

        calculator.addParentStyle("map", this.style);
        calculator.setStyle(markerData.getStyle());

        MarkerOptions markerOption = new MarkerOptions().position(new LatLng(data.get(0).getLat(), data.get(0).getLon()));

        if (bitmap != null) {
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            QLog.d("C-MapMarkerOption", "marker icon is null");
            markerOption.icon(BitmapDescriptorFactory.defaultMarker());
        }

        Marker marker = mapHandle.addMarker(markerOption);
        // If the map returns no marker, nothing is tagged or tracked.
        if (marker == null) return;

        marker.setTag(markerData.getKey());

        MapOverlay overlay = new MapOverlay("point", marker);
        overlay.zoomMin = markerData.getZoomMin();
        overlay.zoomMax = markerData.getZoomMax();
        this.overlays.add(overlay);
        // Applies zoom limits at once, so a marker outside its range starts hidden instead of
        // waiting for the next camera stop.
        updateZoomVisibility();
    }

    /**
     * Without a map handle or map data nothing changes. Shapes drawn by drawMarkers get their
     * first visibility update here, on camera idle or when a marker is added.
     */
    public final void updateZoomVisibility() {
        if (map == null) return;

        QLog.d("C-MapView","Zoom change %f", map.getCameraPosition().zoom);
        float currentZoom = map.getCameraPosition().zoom;
        if (mapData != null) {
            for (MapOverlay item : overlays) {
                BelsatroMapControlData controlData = mapData.getControls();
                int zoomMin = item.zoomMin;
                int zoomMax = item.zoomMax;
                boolean isVisible = true;

                // Overlays without their own zoom limits are always shown; a missing limit falls back to the map's,
                // and without map controls it sets no bound
                if (zoomMin != 0 || zoomMax != 0) {
                    zoomMin = zoomMin != 0 || controlData == null ? zoomMin : controlData.getZoomMin();
                    item.zoomMin = zoomMin;
                    zoomMax = zoomMax != 0 || controlData == null ? zoomMax : controlData.getZoomMax();
                    item.zoomMax = zoomMax;
                    isVisible = currentZoom >= zoomMin && (zoomMax == 0 || currentZoom <= zoomMax);
                }

                // Shapes also lose clickability while hidden, so their click handlers cannot fire;
                // markers only change visibility.
                switch (item.type) {
                    case "point": {
                        if (!(item.target instanceof Marker)) break;
                        Marker marker = (Marker) item.target;
                        marker.setVisible(isVisible);
                        break;
                    }
                    case "polygon": {
                        if (!(item.target instanceof Polygon)) break;
                        Polygon polygon = (Polygon) item.target;
                        polygon.setVisible(isVisible);
                        polygon.setClickable(isVisible);
                        break;
                    }
                    case "polyline": {
                        if (!(item.target instanceof Polyline)) break;
                        Polyline polyline = (Polyline) item.target;
                        polyline.setVisible(isVisible);
                        polyline.setClickable(isVisible);
                        break;
                    }
                    case "circle": {
                        if (!(item.target instanceof Circle)) break;
                        Circle circle = (Circle) item.target;
                        circle.setVisible(isVisible);
                        circle.setClickable(isVisible);
                        break;
                    }
                }
            }
        }
    }

    public final void removeOverlays() {
        // Entries whose type and target do not match are skipped, as are unknown types. Every
        // entry leaves the list.
        for (MapOverlay item : overlays) {
            switch (item.type) {
                case "point": {
                    if (!(item.target instanceof Marker)) break;
                    Marker marker = (Marker) item.target;
                    marker.remove();
                    break;
                }
                case "polygon": {
                    if (!(item.target instanceof Polygon)) break;
                    Polygon polygon = (Polygon) item.target;
                    polygon.remove();
                    break;
                }
                case "polyline": {
                    if (!(item.target instanceof Polyline)) break;
                    Polyline polyline = (Polyline) item.target;
                    polyline.remove();
                    break;
                }
                case "circle": {
                    if (!(item.target instanceof Circle)) break;
                    Circle circle = (Circle) item.target;
                    circle.remove();
                    break;
                }
            }
        }
        overlays.clear();
    }

    public final void setMarkerIcon() {
        // The marker is looked up when called; if none is drawn for the key, the loaded icon is
        // discarded. The counter check in loadMarkerIcon is not applied here.
        if(this.selectedMarkerData == null) return;
        Marker marker = findPointByKey(selectedMarkerData.getKey());

        BelsatroMapMarkerData markerData = this.selectedMarkerData;
        BelsatroResultListener<Bitmap> listener = (Bitmap bitmap) -> {
            BelsatroWorkService.runOnUiThread(() -> {
                if(bitmap != null && marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            });
        };

        if (markerData.getImage() == null && markerData.getMarkerIcon() == null) {
            Bitmap markerIcon = BelsatroImageService.getInstance().getBitmapFromDrawable(R.drawable.belsatro_marker_pin, R.color.belsatro_black);
            listener.onResult(markerIcon);
        } else {
            MarkerIconLoader loader = new MarkerIconLoader(markerData);
            loader.listener = listener;
            loader.load();
        }
    }

    /**
     * Scans every overlay and keeps the last match, so with duplicate keys the marker drawn last
     * is returned; shapes are skipped because only Marker targets are checked.
     */
    public final Marker findPointByKey(String tag) {
        if (tag == null) return null;
        Marker marker = null;
        for (MapOverlay item : overlays) {
            Marker m = item.target instanceof Marker ? (Marker) item.target : null;
            if (m != null) {
                if (CTextUtils.isSame((String) m.getTag(), tag)) {
                    marker = m;
                }
            }
        }
        return marker;
    }

    public final void zoomToPoint(BelsatroMapPoint point) {
        // Moves the camera at once, without animation, to the point at a fixed zoom of 15.
        whenMapReady(it -> it.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLat(), point.getLon()), 15)));
    }

    public final void centerOnPointAtZoom(BelsatroMapPoint point) {
        // Uses the zoom field, which is still 0 until updateMapControls has applied controls.
        whenMapReady(it -> it.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLat(), point.getLon()), this.zoom)));
    }

    public final void updateMapControls() {
        if (mapData == null) return;

        // Controls are read from mapData when the callback runs, not when it is queued; without
        // controls nothing is applied.
        whenMapReady(it -> {
            QLog.d("C-MapView","marker control");
            BelsatroMapControlData controlData = this.mapData.getControls();
            if (controlData == null) return;

            // zoom is set before the first centering below, so that centering uses the start zoom.
            zoom = controlData.getZoomStart();
            UiSettings settings = it.getUiSettings();

            it.setMinZoomPreference(controlData.getZoomMin());
            it.setMaxZoomPreference(controlData.getZoomMax());
            boolean mapMoveEnabled = controlData.isMapMoveEnabled();
            // Scroll gestures follow the move flag; zoom gestures and zoom buttons both follow the
            // zoom flag.
            settings.setScrollGesturesEnabled(mapMoveEnabled);
            settings.setMapToolbarEnabled(controlData.isNativeToolbar());
            settings.setZoomGesturesEnabled(controlData.isZoomEnabled());
            settings.setZoomControlsEnabled(controlData.isZoomEnabled());

            if(initialCameraPending) {
                centerOnPointAtZoom(mapData.getStartPoint());
                initialCameraPending = false;
            }
        });
    }

    /**
     * Runs the callback on the calling thread when the handle is set, otherwise queues it for
     * onMapReady, which runs queued callbacks in the order they were added. Holding the same lock
     * as onMapReady means a callback cannot be added just after the flush and then never run.
     */
    public final void whenMapReady(BelsatroNonNullResultListener<GoogleMap> callback) {
        synchronized (pendingMapReadyCallbacks) {
            GoogleMap current = map;
            if (current != null) {
                callback.onResult(current);
            } else {
                pendingMapReadyCallbacks.add(callback);
            }
        }
    }

}
