/*
 * Loads one map's stored data and markers from Realm and binds them to the map view. loadMapData
 * reads the map record and then calls loadMarkersFromRealm; when no markers are stored,
 * fetchMarkers pages through the server and reads Realm again. updateContent binds the view only
 * once mapData is set; before that it starts the loading chain. The markers list is written in
 * result callbacks and read by findFavouriteMarkers inside a Realm read, and selectMarker changes
 * the view's selection and pulse state.
 */
package com.belsatro.sdk.activity.content.map.fragment;

import mapobjects.BitmapDescriptorFactory;
import mapobjects.Marker;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.BelsatroRealmQueryUtil;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.map.view.BelsatroMapView;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.service.web.request.map.FetchMapMarkers;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroResultListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows markers for the map whose key comes from the "intent_belsatro_key" argument. Map data is
 * read first, then stored markers. The server is only fetched when no markers are stored.
 */
public class MapFragment extends BelsatroContentFragment {

    public BelsatroMapView mapView;
    public BelsatroMapData mapData;
    /** Copied on write, so the favourites read off the UI thread walks a steady list. */
    public final List<BelsatroMapMarkerData> markers = new CopyOnWriteArrayList<>();
    /**
     * Set when the last page has been fetched, so an empty Realm result after a fetch does not
     * start another fetch and the read and fetch cannot loop forever.
     */
    public boolean markersLoaded = false;
    /**
     * Passed to the map view only in updateContent, so assign it before the binding pass that has
     * mapData set.
     */
    public BelsatroResultListener<BelsatroMapMarkerData> markerClickListener;
    public BelsatroResultListener mapClickListener;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_map_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mapView = findViewById(R.id.content_map_view);
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        d("onMapReady update content");
        // Without map data there is nothing to bind, so the first call starts loading, and the
        // load chain calls updateContent again once markers are stored.
        if (mapData != null) {
            if (mapView != null) {
                mapView.setMapData(mapData);
                mapView.updateMapControls();
                mapView.setMarkers(markers);
                mapView.setOnMapClickListener(mapClickListener);
                mapView.setMarkerClickListener(markerClickListener);
            }
        } else {
            loadMapData();
        }
    }

    // Follows the pages until the last one, then reads the stored markers from Realm
    public final void fetchMarkers(String continuationKey) {
        String mapKey = getArguments() == null ? null : getArguments().getString("intent_belsatro_key");
        // A missing or empty key ends the page chain with no request, and markersLoaded stays
        // false.
        if (CTextUtils.isEmpty(mapKey)) return;

        // A null continuation key asks for the first page.
        FetchMapMarkers fetchMapMarkers = new FetchMapMarkers(mapKey, continuationKey);
        fetchMapMarkers.setOnAfterRequestListener(success -> {
            // The success flag is not read; only the next-page key decides whether to go on. For
            // example, a null key returns "k2", fetchMarkers("k2") returns no key, and then the
            // stored markers are read.
            String nextPageKey = fetchMapMarkers.getNextPageKey();
            if (!CTextUtils.isEmpty(nextPageKey)) {
                fetchMarkers(nextPageKey);
            } else {
                // Must be set before the Realm read so that an empty result ends there and does
                // not fetch again.
                markersLoaded = true;
                loadMarkersFromRealm();
            }
        });
        fetchMapMarkers.runRequest();
    }

    public final void loadMarkersFromRealm() {
        String mapKey = getArguments() == null ? null : getArguments().getString("intent_belsatro_key");
        BelsatroRealmHelper.read(realm -> {
            RealmResults<BelsatroMapMarkerData> results = realm.where(BelsatroMapMarkerData.class).equalTo("mapKey", mapKey).findAll();
            if (results != null) {
                // Detached copies stay usable in the callback after the read's Realm is gone.
                return realm.copyFromRealm(results);
            }
            return null;
        }).onResult(list -> {
            if (list != null && !list.isEmpty()) {
                // Replaces the list rather than appending, so repeated reads do not add
                // duplicates.
                markers.clear();
                markers.addAll(list);
                updateContent();
            } else if (!markersLoaded) {
                fetchMarkers(null);
            }
        }).runTransactionAsync();
    }

    public final void loadMapData() {
        String mapKey = getArguments() == null ? null : getArguments().getString("intent_belsatro_key");
        BelsatroRealmHelper.read(realm -> {
            BelsatroMapData realmMapData = BelsatroRealmQueryUtil.findFirst(realm, BelsatroMapData.class, "key", mapKey);
            if (realmMapData != null) {
                return realm.copyFromRealm(realmMapData);
            }
            return null;
        }).onResult(data -> {
            // If no map record is stored under the key, loading stops here and no markers are
            // read.
            if (data != null) {
                mapData = data;
                loadMarkersFromRealm();
            }
        }).runTransactionAsync();
    }

    public final void loadFavouriteMarkers() {
        // The favourite filter runs inside the read, and its list goes to showMarkers on the
        // result callback.
        BelsatroRealmHelper.read(this::findFavouriteMarkers).onResult(this::showMarkers).runTransactionAsync();
    }

    public final List<BelsatroMapMarkerData> findFavouriteMarkers(Realm realm) {
        RealmResults<BelsatroFavouriteData> results = realm.where(BelsatroFavouriteData.class).equalTo("type", "mapItem").findAll();

        List<BelsatroMapMarkerData> favourites = new ArrayList<>();
        // Keeps the order of markers, and a marker is added once for each favourite with the same
        // key. For example, markers m1, m2 and m3 with favourites for m1 and m3 give [m1, m3].
        for (BelsatroMapMarkerData marker : markers) {
            for (BelsatroFavouriteData favourite : results) {
                if (favourite.getKey().equals(marker.getKey())) {
                    favourites.add(marker);
                }
            }
        }
        return favourites;
    }

    public final void showMarkers(List<BelsatroMapMarkerData> markers) {
        if (mapView == null) {
            return;
        }
        // Overlays are cleared first, so an empty list leaves the map with no markers.
        mapView.removeOverlays();
        if (!markers.isEmpty()) {
            mapView.setMarkers(markers);
        }
    }

    public final void selectMarker(BelsatroMapMarkerData marker) {
        if (mapView == null || marker == null) {
            return;
        }
        // Only "point" markers get the selected icon and pulse; any other type just resets the
        // icons.
        if ("point".equals(marker.getType())) {
            // Reset the previously selected marker when another one gets selected
            if (mapView.selectedMarkerData != null && !CTextUtils.isSame(marker.getKey(), mapView.selectedMarkerData.getKey())) {
                mapView.setMarkerIcon();
            }
            Marker mapMarker = mapView.findPointByKey(marker.getKey());
            // Assigned even when no marker matches, so the pulse target can become null.
            mapView.pulseMarker = mapMarker;
            if (mapMarker != null) {
                mapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapView.selectedMarkerIcon));
                // The selection changes only when the key matched a marker on the map.
                mapView.selectedMarkerData = marker;
                mapView.startPulseAnimation();
            }
        } else {
            mapView.setMarkerIcon();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The view is null if the layout was never created.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
