/*
 * Stand-in for com.google.android.gms.maps.MapView (play-services-maps), which needs Play services
 * and cannot run here. A plain FrameLayout that draws no map; as with MapView, the map handle is
 * made once onCreate has been forwarded and is handed to getMapAsync callbacks on the main thread.
 */
package mapcore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that holds one {@link MapHandle}.
 */
public class MapViewBase extends FrameLayout {

    /**
     * Stands for OnMapReadyCallback.
     */
    public interface MapReadyCallback {
        void onMapReady(MapHandle map);
    }

    private final List<MapReadyCallback> pendingCallbacks = new ArrayList<>();
    private MapHandle handle;
    private boolean destroyed;

    public MapViewBase(Context context) {
        super(context);
    }

    public MapViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The callback runs on the main thread once the map exists (after onCreate).
     */
    public void getMapAsync(MapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (handle != null) deliverMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (handle == null) handle = new MapHandle();
        deliverMap();
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
    }

    private void deliverMap() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            List<MapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (MapReadyCallback callback : callbacks) {
                callback.onMapReady(handle);
            }
        });
    }
}
