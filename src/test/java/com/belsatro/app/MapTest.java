package com.belsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.map.fragment.BelsatroMapBottomSheetFragment;
import com.belsatro.sdk.activity.content.map.fragment.BelsatroMapFragment;
import com.belsatro.sdk.activity.content.map.view.BelsatroMapView;
import com.belsatro.sdk.db.realm.model.convention.BelsatroSearchHelp;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.studio.database.FirebaseDatabaseHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import backend.BackendServer;
import io.realm.Realm;
import mapcore.CameraUpdateFactory;
import mapcore.GoogleMap;
import mapobjects.MapShape;
import mapobjects.Marker;

/**
 * The map screen on the sample map "helsinki" (3 points and 3 shapes in two pages).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private BelsatroScreenActivity activity;
    private BelsatroMapFragment screen;

    @Before
    public void setUp() throws Exception {
        // Cached map rows, marker rows and favourites are removed so that a test never sees data
        // or a star left by an earlier test.
        AppTest.startBackend();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.delete(BelsatroMapData.class);
                r.delete(BelsatroMapMarkerData.class);
                r.delete(BelsatroFavouriteData.class);
            });
        }
    }

    @After
    public void tearDown() throws Exception {
        AppTest.finishBackgroundWork();
    }

    private void launch(String key) throws InterruptedException {
        activity = AppTest.open("belsatro://map/" + key);
        // The content is cast to the map fragment here; assertNotNull fails early if no content
        // was shown.
        assertNotNull(screen = AppTest.content(activity));
    }

    private GoogleMap open(String key, int items) throws InterruptedException {
        launch(key);
        // The map object only exists once the fragment and its map view are built, so map() is
        // null-checked before tags() uses it. The item count covers markers plus every shape.
        assertTrue(AppTest.waitFor(() -> map() != null && tags().size() == items));
        return map();
    }

    private void write(String path, String from, String to) throws Exception {
        // Edits a backend file in place. The from text is matched literally and only its first
        // occurrence changes. The to text is a regex replacement string, so a $ or backslash in it
        // would be read specially.
        File file = new File(BackendServer.workDir(), path);
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst(Pattern.quote(from), to));
    }

    private GoogleMap map() {
        // Returns null until the map fragment, its map view and the map itself all exist; the
        // waits rely on this instead of failing.
        return screen.mapViewFragment == null || screen.mapViewFragment.mapView == null ? null : screen.mapViewFragment.mapView.map;
    }

    private Marker marker(String key) {
        return screen.mapViewFragment.mapView.findPointByKey(key);
    }

    /** Keys of what the map shows. */
    private List<Object> tags() {
        List<Object> tags = new ArrayList<>();
        // Markers come first, then polylines, polygons and circles, so a tags() result compared to
        // a list depends on this order.
        map().markers.forEach(m -> tags.add(m.tag));
        for (List<? extends MapShape> shapes : List.of(map().polylines, map().polygons, map().circles)) {
            shapes.forEach(shape -> tags.add(shape.tag));
        }
        return tags;
    }

    private BelsatroMapBottomSheetFragment sheet() {
        return screen.bottomSheetFragment;
    }

    private void tap(String key) {
        // The marker click listener is called directly, which skips touch handling on the map.
        map().markerClickListener.onMarkerClick(marker(key));
    }

    private void toList(int rows) throws InterruptedException {
        screen.topFragment.leftButton.performClick();
        // As the back-button tests show, modeIndex 2 is the list and 1 is the map. The row count
        // is checked on the list adapter's real items.
        assertTrue(AppTest.waitFor(() -> screen.modeIndex == 2 && screen.listFragment.adapter.getRealItemCount() == rows));
    }

    @Test
    public void mapDrawsEveryItemOfBothPagesWithTheMapsControls() throws Exception {
        // Six items: three points plus one polyline, one polygon and one circle. They are also
        // stored as six marker rows for this map in Realm.
        GoogleMap map = open("helsinki", 6);

        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(6, realm.where(BelsatroMapMarkerData.class).equalTo("mapKey", "helsinki").count());
        }
        assertEquals(3, map.markers.size());
        assertEquals(8, ((Bitmap) ObjectWrapper.unwrap(marker("cafe").icon.zza())).getWidth());
        assertEquals("walk-route", map.polylines.get(0).tag);
        assertEquals("parking", map.polygons.get(0).tag);
        assertEquals(150.0, map.circles.get(0).options.getRadius(), 0);
        assertEquals(13f, map.camera.zoom, 0);
        assertEquals(10f, map.minZoom, 0);
        assertEquals(18f, map.maxZoom, 0);
        assertTrue(map.uiSettings.zoomControlsEnabled);
    }

    @Test
    public void overlaysShowOnlyWithinTheirZoomRange() throws Exception {
        GoogleMap map = open("helsinki", 6);
        // At the starting zoom of 13, info-tent is outside its zoom range while the cafe is inside
        // its own. Moving the camera to zoom 15 brings the tent into range.
        assertTrue(AppTest.waitFor(() -> !marker("info-tent").visible));
        assertTrue(marker("cafe").visible);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.camera.target, 15));
        assertTrue(AppTest.waitFor(() -> marker("info-tent").visible));
    }

    @Test
    public void withoutMapControlsAnOverlaysOwnZoomLimitStillHolds() throws Exception {
        GoogleMap map = open("helsinki", 6);
        // Renaming the controls key leaves the map with no controls once it reloads. The wait on
        // getControls() == null confirms this before any zooming.
        write("maps/helsinki.json", "\"controls\"", "\"noControls\"");
        // Writing the current time to the map's reference announces the change, as the live update
        // test does.
        FirebaseDatabaseHelper.getDatabase().getReference("maps/helsinki").setValue(System.currentTimeMillis());
        assertTrue(AppTest.waitFor(() -> screen.mapViewFragment.mapView.mapData.getControls() == null));
        // At zoom 12 the tent stays hidden and at zoom 15 it shows, so the overlay's own zoom
        // range still applies without controls.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.camera.target, 12));
        assertTrue(AppTest.waitFor(() -> !marker("info-tent").visible));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.camera.target, 15));
        assertTrue(AppTest.waitFor(() -> marker("info-tent").visible));
    }

    @Test
    public void markersSetTwiceBeforeTheMapIsReadyAreDrawnOnce() throws Exception {
        open("helsinki", 6);
        // A fresh map view, not attached to any map, gets the same marker list twice before
        // onMapReady. The drawn result must still be three markers and one polyline.
        BelsatroMapView view = new BelsatroMapView(activity);
        view.setMarkers(screen.mapViewFragment.markers);
        view.setMarkers(screen.mapViewFragment.markers);
        GoogleMap map = new GoogleMap();
        view.onMapReady(map);
        assertTrue(AppTest.waitFor(() -> map.markers.size() == 3));
        // The short idle catches any second draw that would arrive after the first wait is already
        // met.
        AppTest.settle(300);
        assertEquals(3, map.markers.size());
        assertEquals(1, map.polylines.size());
    }

    @Test
    public void pagingStopsAtTheOnlyPageOfAMapWithoutMarkers() throws Exception {
        File data = BackendServer.workDir();
        // This map has an empty start point and no markers. open waits for zero items, and
        // markersLoaded confirms that loading ended, so the list must open with zero rows.
        Files.writeString(new File(data, "maps/empty.json").toPath(),
                "{\"key\":\"empty\",\"startPoint\":{},\"controls\":{\"mapEnabled\":true,\"listEnabled\":true}}");
        Files.writeString(new File(data, "markers/empty.json").toPath(), "[]");

        open("empty", 0);
        assertTrue(AppTest.waitFor(() -> screen.mapViewFragment.markersLoaded));
        toList(0);
    }

    @Test
    public void markerTapSelectsItAndOpensTheSheetAndNavigationOpensItsUrl() throws Exception {
        open("helsinki", 6);

        tap("cafe");
        // The tapped marker becomes the pulsing one, and the sheet opens half way showing its
        // title.
        assertEquals(marker("cafe"), screen.mapViewFragment.mapView.pulseMarker);
        assertTrue(AppTest.waitFor(() -> sheet().sheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED));
        assertEquals("Cup Cafe", sheet().titleView.getText().toString());

        // Tapping field-1 starts its internal URL instead of filling the sheet, and the sheet
        // hides.
        tap("field-1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("belsatro://campaign/summer-offer", started.getStringExtra("intent_internal_url"));
        assertTrue(AppTest.waitFor(() -> sheet().sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN));
    }

    @Test
    public void liveUpdateReloadsTheMapAndItsMarkers() throws Exception {
        open("helsinki", 6);
        // Three edits are made before the change notice. The map's third search term becomes
        // Toilets, and a kiosk point is put first in the marker array. The first 60.1712 latitude
        // moves; the last assertion shows this is the cafe's. The kiosk's own latitude, 60.17,
        // does not contain that text, so it is not hit.
        write("maps/helsinki.json", "\"Parking\"", "\"Toilets\"");
        write("markers/helsinki.json", "[", "[{\"key\": \"kiosk\", \"mapKey\": \"helsinki\", \"type\": \"point\", \"points\": [{\"lat\": 60.17, \"lon\": 24.93}]},");
        write("markers/helsinki.json", "60.1712", "60.1801");

        // as the server does on a change
        FirebaseDatabaseHelper.getDatabase().getReference("maps/helsinki").setValue(System.currentTimeMillis());
        assertTrue(AppTest.waitFor(() -> screen.topFragment.searchHelpAdapter.getRealItemCount() == 3
                && "Toilets".equals(((BelsatroSearchHelp) screen.topFragment.searchHelpAdapter.getItem(2)).getTerm())));
        // The six items plus the kiosk make seven.
        assertTrue(AppTest.waitFor(() -> map() != null && tags().contains("kiosk") && tags().size() == 7));
        assertEquals(60.1801, marker("cafe").options.getPosition().latitude, 0);
    }

    @Test
    public void aListFirstMapListsTheServersMarkers() throws Exception {
        write("maps/helsinki.json", "\"startMode\": \"map\"", "\"startMode\": \"list\"");
        // launch is used here, not open, because a list-first screen need not have drawn the map.
        // The six list rows match the six items.
        launch("helsinki");
        assertTrue(AppTest.waitFor(() -> screen.modeIndex == 2 && screen.listFragment.adapter != null
                && screen.listFragment.adapter.getRealItemCount() == 6));
    }

    @Test
    public void aListFirstMapWithoutItsListStaysOnTheMapOnBack() throws Exception {
        write("maps/helsinki.json", "\"startMode\": \"map\"", "\"startMode\": \"list\"");
        write("maps/helsinki.json", "\"listEnabled\": true", "\"listEnabled\": false");
        open("helsinki", 6);
        // With its list disabled, a list-first map opens on the map (mode 1), and back leaves it
        // there.
        assertEquals(1, screen.modeIndex);
        activity.onBackPressed();
        assertEquals(1, screen.modeIndex);
    }

    @Test
    public void leftButtonTogglesListAndBackReturnsToTheMap() throws Exception {
        open("helsinki", 6);
        toList(6);

        activity.onBackPressed();
        assertEquals(1, screen.modeIndex);

        toList(6);
        RecyclerView list = screen.listFragment.getView().findViewById(R.id.content_map_list_recycler_view);
        // A row's view holder exists only after layout, hence the wait. Tapping row 2 returns to
        // the map, zooms to 15 and pulses info-tent, with its title shown in the sheet.
        assertTrue(AppTest.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1, screen.modeIndex);
        assertTrue(AppTest.waitFor(() -> map() != null && map().camera.zoom == 15f
                && marker("info-tent") == screen.mapViewFragment.mapView.pulseMarker));
        assertEquals("Info Tent", sheet().titleView.getText().toString());
    }

    @Test
    public void searchFindsByAnyTextCaseInsensitiveAndChipsFillTheQuery() throws Exception {
        open("helsinki", 6);

        // Upper-case FOOD matches only the cafe, whose description reads Food and drinks. So
        // matching ignores case and looks at text other than the title.
        screen.topFragment.searchView.searchInput.setText("FOOD");
        assertTrue(AppTest.waitFor(() -> tags().equals(List.of("cafe"))));
        assertEquals(1, screen.mapViewFragment.mapView.overlays.size());

        screen.topFragment.searchView.searchInput.setText("");
        assertTrue(AppTest.waitFor(() -> tags().size() == 6));

        // Position 2 of the search help chips is Parking. Tapping it fills in the query and leaves
        // only the parking polygon on the map.
        screen.topFragment.searchHelpList.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Parking", screen.topFragment.searchView.searchInput.getText().toString());
        assertTrue(AppTest.waitFor(() -> tags().equals(List.of("parking"))));
    }

    @Test
    public void starFiltersMapAndListToFavourites() throws Exception {
        open("helsinki", 6);
        tap("cafe");
        sheet().favouriteView.performClick();
        assertTrue(AppTest.waitFor(() -> sheet().favouriteView.favourite));

        screen.topFragment.favouritesButton.performClick();
        assertTrue(AppTest.waitFor(() -> tags().equals(List.of("cafe"))));

        // The star filter turned on in map mode does not carry into the list, which still shows
        // six rows. There, each press of the favourites button switches between the one starred
        // row and all six.
        toList(6);
        screen.topFragment.favouritesButton.performClick();
        assertEquals(1, screen.listFragment.adapter.getRealItemCount());
        screen.topFragment.favouritesButton.performClick();
        assertEquals(6, screen.listFragment.adapter.getRealItemCount());
    }

    @Test
    public void sheetShowsTheMarkerAndNavigateOpensTheMapsApp() throws Exception {
        open("helsinki", 6);
        tap("cafe");

        assertEquals("Food and drinks", sheet().descView.getText().toString());
        assertEquals(View.VISIBLE, sheet().imageView.getVisibility());
        assertEquals("Cup Cafe", sheet().articleView.titleText.getText().toString());
        sheet().navigateButton.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.google.android.apps.maps", started.getPackage());
        // The geo URI gives the cafe's coordinates with six decimals, both as the location and as
        // the query.
        assertEquals("geo:60.171200,24.941500?q=60.171200,24.941500", started.getDataString());
    }
}
