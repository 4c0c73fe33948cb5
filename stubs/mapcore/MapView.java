/*
 * Stand-in for com.google.android.gms.maps.MapView (play-services-maps), which needs Play services
 * and cannot run here. A plain FrameLayout that draws no map; as with MapView, the map is made once
 * onCreate has been forwarded and is handed to getMapAsync callbacks on the main thread.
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
 * A view that holds one {@link GoogleMap}.
 */
public class MapView extends FrameLayout {

    public interface OnMapReadyCallback {
        void onMapReady(GoogleMap map);
    }

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The callback runs on the main thread once the map exists (after onCreate).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (map != null) deliverMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap();
        deliverMap();
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
    }

    private void deliverMap() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }
}
