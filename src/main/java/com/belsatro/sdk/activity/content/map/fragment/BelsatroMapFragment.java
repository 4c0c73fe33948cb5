/*
 * Hosts a map screen built from child fragments: a top bar, a map view, a marker list and, when
 * the controls allow it, the bottom sheet. onLayoutCreated starts a MapFirebaseConnection whose
 * updates rerun updateContent. That method loads the map through BelsatroSDK and hands it to
 * onMapLoaded, which places the children and copies the control flags into fields. Children report
 * back through listener fields. Search text runs searchMarkers, whose Realm results setMarkers
 * pushes into both map and list. Marker clicks either open a navigation link or select the marker
 * and show it in the sheet. modeIndex (1 map, 2 list) tracks the shown view and is kept in step
 * with topFragment.position and the left button icon.
 */
package com.belsatro.sdk.activity.content.map.fragment;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.BelsatroSDK;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.activity.search.BelsatroSearchView;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapControlData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapPoint;
import com.belsatro.sdk.service.firebase.MapFirebaseConnection;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.OnBackListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.realm.Case;
import io.realm.RealmResults;

import java.util.List;

/** @noinspection unchecked, rawtypes, deprecation */
public class BelsatroMapFragment extends BelsatroContentFragment implements OnBackListener {

    public MapFragment mapViewFragment;
    public BelsatroMapBottomSheetFragment bottomSheetFragment;
    public BelsatroMapListFragment listFragment;
    public MapTopFragment topFragment;
    /**
     * The configured start mode from the controls. onBackPressed returns to this view, and it
     * defaults to "map".
     */
    public String mode = "map";
    /**
     * 0 until onMapLoaded places a view, then 1 for the map and 2 for the list.
     */
    public int modeIndex = 0;
    public BelsatroMapData mapData;
    /**
     * Read by onBackPressed and onMarkerSelected before switching to the map.
     */
    public boolean mapEnabled = false;
    /**
     * Set only when the controls enable the drawer. It guards every use of bottomSheetFragment in
     * marker handling.
     */
    public boolean bottomDrawerEnabled;
    public boolean searchEnabled;

    public BelsatroMapFragment() {
    }

    @Override
    public final int getLayout() {
        return R.layout.belsatro_map_fragment;
    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstance) {
        // Without a content key no connection is started. updateContent also stops on an empty
        // key.
        if (getContentKey() == null) {
            return;
        }
        MapFirebaseConnection.init(getContentKey())
                .setOnUpdate(this::updateContent)
                .startConnection(this);
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle viewInstanceState) {
        final String key = getContentKey();
        if (CTextUtils.isEmpty(key)) {
            return;
        }
        // Paired with startContentPhase at the end of onMapLoaded, which runs even when the loaded
        // map is null.
        startLoadingPhase();
        BelsatroSDK.getMap(key)
                .onData(this::onMapLoaded)
                .load();
    }

    public final void onMapLoaded(BelsatroMapData mapData) {
        this.mapData = mapData;
        if (mapData != null) {
            String key = getContentKey();
            if (key != null) {
                Bundle bundleTop = new Bundle();
                bundleTop.putString("intent_belsatro_key", key);

                // A fresh top fragment is created on each load and replaces the previous one in
                // its container.
                topFragment = new MapTopFragment();
                topFragment.setArguments(bundleTop);
                topFragment.searchListener = onQueryChanged;
                topFragment.favouriteListener = onTabSelect;
                topFragment.toggleViewListener = onToggleView;
                replaceFragment(R.id.content_map_top_view_container, topFragment, false, false);
            }

            String contentKey = getContentKey();

            Bundle childArguments = new Bundle();
            childArguments.putString("intent_belsatro_key", contentKey);

            // The first load creates both children. Later loads, such as those triggered by
            // Firebase updates, reuse them and clear their data. The list fragment's updateContent
            // then reloads from Realm, because its markers are null.
            if (mapViewFragment == null || listFragment == null) {
                mapViewFragment = new MapFragment();
                listFragment = new BelsatroMapListFragment();
            } else {
                mapViewFragment.mapData = null;
                mapViewFragment.updateContent();
                listFragment.markers = null;
                listFragment.updateContent();
            }

            // Listeners are assigned before the fragments are placed, because the list fragment
            // copies markerClickListener into its adapter when its layout is created.
            mapViewFragment.setArguments(childArguments);
            mapViewFragment.mapClickListener = onClearSearch;
            mapViewFragment.markerClickListener = onMarkerResult;

            listFragment.setArguments(childArguments);
            listFragment.markerClickListener = onMarkerSelect;

            // If the controls are null, no map or list fragment is placed and every flag keeps its
            // default.
            BelsatroMapControlData controlData = this.mapData.getControls();
            if (controlData != null) {
                mapEnabled = controlData.isMapEnabled();
                boolean listIsEnabled = controlData.isListEnabled();
                mode = controlData.getStartMode();
                // The list starts only if it is also enabled. For example, startMode "list" with
                // the list disabled falls through to the map with modeIndex 1. The else branch
                // places the map without checking mapEnabled.
                if ("list".equals(mode) && listIsEnabled) {
                    replaceFragment(R.id.content_map_container, listFragment, false, true);
                    modeIndex = 2;
                    if (topFragment != null) {
                        topFragment.position = 2;
                        if (topFragment.leftButton != null) {
                            topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_map);
                        }
                    }
                } else {
                    replaceFragment(R.id.content_map_container, mapViewFragment, false, true);
                    modeIndex = 1;
                    if (topFragment != null) {
                        topFragment.position = 1;
                        if (topFragment.leftButton != null) {
                            topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_list);
                        }
                    }
                }

                if (controlData.isSearchEnabled() && topFragment != null && topFragment.searchHelpList != null) {
                    topFragment.searchHelpList.setVisibility(View.VISIBLE);
                }

                // hasNativeNavigation is assigned right after the sheet is placed, so the sheet
                // reads it when its content is updated.
                if (controlData.isBottomDrawer()) {
                    bottomSheetFragment = new BelsatroMapBottomSheetFragment();
                    replaceFragment(R.id.content_map_bottom_sheet_container, bottomSheetFragment, false, false);

                    bottomDrawerEnabled = controlData.isBottomDrawer();
                    if (bottomSheetFragment != null) {
                        bottomSheetFragment.hasNativeNavigation = controlData.getIsMarkerNativeNavigationLink();
                    }
                }

                searchEnabled = controlData.isSearchEnabled();
                // These two flags set the list's top margin: 100 dp with a header and search help,
                // 50 dp otherwise.
                listFragment.showHeader = searchEnabled;
                List searchHelp = this.mapData.getSearchHelp();
                // A null search help list leaves hasNoSearchHelp at its previous value.
                if (searchHelp != null) {
                    listFragment.hasNoSearchHelp = searchHelp.isEmpty();
                }
            }
        }
        startContentPhase();
    }

    @Override
    public boolean onUpClick() {
        return OnBackListener.super.onUpClick();
    }

    @Override
    public final boolean onBackPressed() {
        // Back closes an open sheet first, then returns to the start mode's view if the other view
        // is showing and the start mode's view is enabled. Returning false leaves the press to the
        // default handling.
        boolean sheetOpen = false;

        if (bottomDrawerEnabled && bottomSheetFragment != null) {
            // Any state other than collapsed or hidden counts as open, so both expanded and half
            // expanded close on back.
            int state = bottomSheetFragment.sheetBehavior.getState();
            sheetOpen = state != BottomSheetBehavior.STATE_HIDDEN && state != BottomSheetBehavior.STATE_COLLAPSED;
        }

        if (sheetOpen) {
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setSheetExpanded(false);
            }
            return true;
        } else if ("list".equals(mode) && modeIndex != 2 && mapData.getControls().isListEnabled()) {
            replaceFragment(R.id.content_map_container, listFragment, false, true);
            modeIndex = 2;
            if (topFragment != null) {
                topFragment.position = 2;
                if (topFragment.leftButton != null) {
                    topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_map);
                }
            }
            return true;
        } else if ("map".equals(mode) && modeIndex != 1 && mapEnabled) {
            replaceFragment(R.id.content_map_container, mapViewFragment, false, true);
            modeIndex = 1;
            if (topFragment != null) {
                topFragment.position = 1;
                if (topFragment.leftButton != null) {
                    topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_list);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * The top bar reports a tab position, and refreshView applies the favourites filter to the map
     * (1) or the list (2).
     */
    public final BelsatroResultListener<Integer> onTabSelect = this::refreshView;

    public final BelsatroResultListener<String> onToggleView = this::toggleView;

    /**
     * A null query is ignored. An empty string reaches searchMarkers and shows every marker of
     * this map.
     */
    public final BelsatroResultListener<String> onQueryChanged = query -> {
        if (query == null) {
            return;
        }
        searchMarkers(query);
    };

    /**
     * A tap on the map itself passes a LatLng, which is ignored. It only closes the sheet and
     * resets the search state.
     */
    public final BelsatroResultListener<LatLng> onClearSearch = value -> clearSearch();

    /**
     * Handles a marker tapped on the map. The sheet is hidden first, so its content is replaced
     * cleanly. A marker with navigation opens its internal URL instead of being shown.
     */
    public final BelsatroResultListener<BelsatroMapMarkerData> onMarkerResult = data -> {
        if (data == null) {
            return;
        }
        hideBottomSheet();
        if (data.getNavigation() != null) {
            OnBelsatroContentClick.internalUrl(data.getNavigation().getInternalUrl())
                    .openContent();
        } else {
            mapViewFragment.selectMarker(data);

            if (bottomDrawerEnabled) {
                bottomSheetFragment.showMarker(data);
            }
        }
    };

    public final BelsatroResultListener<BelsatroMapMarkerData> onMarkerSelect = this::onMarkerSelected;

    /**
     * Handles a marker picked from the list. The screen switches to the map if it is enabled,
     * zooms to the first point and selects the marker. The marker then shows in the sheet when the
     * drawer is enabled.
     */
    public final void onMarkerSelected(BelsatroMapMarkerData data) {
        if (data == null) {
            return;
        }
        hideBottomSheet();
        if (data.getNavigation() != null) {
            OnBelsatroContentClick.internalUrl(data.getNavigation().getInternalUrl())
                    .openContent();
        } else {
            if (mapEnabled) {
                replaceFragment(R.id.content_map_container, mapViewFragment, false, true);
                modeIndex = 1;
                if (topFragment != null) {
                    topFragment.position = 1;
                    if (topFragment.leftButton != null) {
                        topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_list);
                    }
                }
                // mapView is null until the map fragment's view exists. In that case the zoom and
                // selection are skipped.
                if (mapViewFragment.mapView != null && !data.getPoints().isEmpty()) {
                    BelsatroMapPoint point = data.getPoints().first();
                    mapViewFragment.mapView.zoomToPoint(point);
                    // Selection is deferred until the map is ready, because the map may still be
                    // loading after the fragment swap.
                    mapViewFragment.mapView.whenMapReady(map -> mapViewFragment.selectMarker(data));
                }
            }
            if (bottomDrawerEnabled) {
                bottomSheetFragment.showMarker(data);
            }
        }
    }

    /**
     * The query is limited to this map's key. A non-empty query matches a case-insensitive
     * substring in title, description or searchTerms, so "park" matches the title "Central Park".
     * copyFromRealm returns unmanaged copies, which setMarkers can use after the async read
     * finishes.
     */
    public final void searchMarkers(String query) {
        final String key = getContentKey();
        BelsatroRealmHelper.read(realm -> {
            RealmResults<BelsatroMapMarkerData> results;
            if (CTextUtils.isEmpty(query)) {
                results = realm.where(BelsatroMapMarkerData.class)
                        .equalTo("mapKey", key)
                        .findAll();
            } else {
                results = realm.where(BelsatroMapMarkerData.class)
                        .equalTo("mapKey", key)
                        .and()
                        .beginGroup()
                        .contains("title", query, Case.INSENSITIVE)
                        .or()
                        .contains("description", query, Case.INSENSITIVE)
                        .or()
                        .contains("searchTerms", query, Case.INSENSITIVE)
                        .endGroup()
                        .findAll();
            }
            if (results != null) {
                return realm.copyFromRealm(results);
            }
            return null;
        }).onResult(this::setMarkers).runTransactionAsync();
    }

    /**
     * The searchText argument is not used. Any modeIndex other than 1, including 0 before the
     * first load, switches to the map.
     */
    public final void toggleView(String searchText) {
        clearSearch();
        if (modeIndex == 1) {
            replaceFragment(R.id.content_map_container, listFragment, false, true);
            modeIndex = 2;
            if (topFragment != null) {
                topFragment.position = 2;
                if (topFragment.leftButton != null) {
                    topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_map);
                }
            }
        } else {
            replaceFragment(R.id.content_map_container, mapViewFragment, false, true);
            modeIndex = 1;
            if (topFragment != null) {
                topFragment.position = 1;
                if (topFragment.leftButton != null) {
                    topFragment.leftButton.setImageResource(R.drawable.belsatro_ic_list);
                }
            }
        }
    }

    /**
     * The sheet is only touched when the drawer is enabled and the sheet exists.
     */
    public final void hideBottomSheet() {
        if (bottomDrawerEnabled && bottomSheetFragment != null) {
            bottomSheetFragment.setSheetExpanded(false);
            if (bottomSheetFragment.sheetBehavior != null) {
                bottomSheetFragment.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    /**
     * This hides the sheet and the keyboard and turns off the favourites filter with a hollow star
     * icon. It does not change the marker list or the query text.
     */
    public final void clearSearch() {
        hideBottomSheet();
        if (topFragment != null) {
            if (topFragment.searchView != null) {
                BelsatroSearchView searchView = topFragment.searchView;
                BelsatroUtil.text().toggleKeyboard(searchView.searchInput, false);
            }
            if (topFragment.favourite) {
                topFragment.favourite = false;
                topFragment.favouritesButton.setImageResource(R.drawable.belsatro_ic_star_hollow);
            }
        }
    }

    /**
     * For example, with favourites on and 10 list markers of which 3 are favourited, the list
     * adapter ends with those 3. Each marker costs one synchronous Realm read through
     * findFavourite. topFragment must already be placed, because its favourite flag is read first.
     */
    public final void refreshView(Integer tabPositionSelected) {
        if (tabPositionSelected == null) {
            return;
        }
        boolean isFavouriteSelected = topFragment.favourite;
        // Position 2 is the list. Any other position applies the filter to the map.
        if (tabPositionSelected == 2) {
            if (listFragment.markers != null) {
                if (listFragment.adapter != null) {
                    listFragment.adapter.clear();
                    listFragment.adapter.notifyDataSetChanged();
                }
                if (isFavouriteSelected) {
                    for (BelsatroMapMarkerData marker : (List<BelsatroMapMarkerData>) listFragment.markers) {
                        if (BelsatroMapListFragment.findFavourite(marker) != null) {
                            listFragment.adapter.add(marker.getKey(), marker);
                            listFragment.adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    listFragment.populateAdapter();
                }
            }
        } else {
            if (mapViewFragment.mapView != null) {
                if (isFavouriteSelected) {
                    mapViewFragment.loadFavouriteMarkers();
                } else {
                    mapViewFragment.mapView.setMarkers(mapViewFragment.markers);
                }
            }
        }
    }

    /**
     * Replaces the markers on both views with a search result. The map is updated only when its
     * view exists. The list adapter is cleared first because populateAdapter appends. The sheet is
     * then hidden, since the shown marker may no longer be in the results.
     */
    public final void setMarkers(List<BelsatroMapMarkerData> markers) {
        if (markers == null) {
            return;
        }
        if (listFragment != null && mapViewFragment != null) {
            if (mapViewFragment.mapView != null) {
                mapViewFragment.markers.clear();
                if (mapViewFragment.mapView != null) {
                    mapViewFragment.mapView.removeOverlays();
                }
                mapViewFragment.markers.clear();
                mapViewFragment.markers.addAll(markers);
                mapViewFragment.mapView.setMarkers(mapViewFragment.markers);
            }
            if (listFragment.adapter != null && listFragment.markers != null) {
                listFragment.markers.clear();
                if (listFragment.adapter != null) {
                    listFragment.adapter.clear();
                    listFragment.adapter.notifyDataSetChanged();
                }
            }
            listFragment.markers = markers;
            listFragment.populateAdapter();

            if (bottomSheetFragment != null) {
                bottomSheetFragment.setSheetExpanded(false);
            }
        }
    }

    /**
     * The same key is passed on to the child fragments and used to scope every marker query.
     */
    public final String getContentKey() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        return arguments.getString("intent_belsatro_key");
    }

}
