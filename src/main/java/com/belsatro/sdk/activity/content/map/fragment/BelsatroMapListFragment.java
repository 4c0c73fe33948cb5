/*
 * Lists a map's markers in a RecyclerView through MapMarkerAdapter. When updateContent finds no
 * markers, loadMarkers reads them from Realm asynchronously and calls updateContent again once
 * they arrive. Otherwise it fills the adapter and sets the top margin from showHeader and
 * hasNoSearchHelp. The parent fragment also assigns markers and calls populateAdapter directly.
 */
package com.belsatro.sdk.activity.content.map.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.RealmResults;

import java.util.Iterator;
import java.util.List;

import adapter.MapMarkerAdapter;

/**
 * @noinspection unchecked, rawtypes, deprecation
 */
public class BelsatroMapListFragment extends BelsatroContentFragment {

    /**
     * Scrollable list of a map's markers. markerClickListener must be set before the layout is created,
     * because onLayoutCreated copies it into the adapter and clicks go there.
     */
    public RelativeLayout contentLayout;
    public BelsatroResultListener markerClickListener;
    public MapMarkerAdapter adapter;
    /**
     * null means not loaded yet, which makes updateContent query Realm. It holds
     * BelsatroMapMarkerData items.
     */
    public List markers = null;
    public boolean showHeader = true;
    public boolean hasNoSearchHelp = false;

    public BelsatroMapListFragment() {
    }

    @Override
    public final int getLayout() {
        return R.layout.belsatro_map_list_layout;
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle viewInstanceState) {
        if (markers == null) {
            loadMarkers();
        } else {
            populateAdapter();
            // contentLayout comes from onLayoutCreated. A header with search help gets 100 dp of
            // margin. A header without help, or no header at all, gets 50 dp.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            if (showHeader) {
                if (hasNoSearchHelp) {
                    params.setMargins(0, BelsatroUtil.view().dpToPx(50.0F), 0, 0);
                } else {
                    params.setMargins(0, BelsatroUtil.view().dpToPx(100.0F), 0, 0);
                }
            } else {
                params.setMargins(0, BelsatroUtil.view().dpToPx(50.0F), 0, 0);
            }
            contentLayout.requestLayout();
        }
    }

    /**
     * This is a blocking read through getData. It returns an unmanaged copy of the favourite
     * record, or null when the marker is not a favourite.
     */
    public static BelsatroFavouriteData findFavourite(BelsatroMapMarkerData data) {
        return BelsatroRealmHelper.read(realm -> {
            BelsatroFavouriteData favourite = BelsatroMapMarkerData.isFavourite(data.getKey(), realm);
            if (favourite != null) {
                return realm.copyFromRealm(favourite);
            }
            return null;
        }).getData();
    }

    public final void loadMarkers() {
        Bundle arguments = getArguments();
        // With no arguments the key is null, and the query then compares mapKey against null.
        String key = arguments == null ? null : arguments.getString("intent_belsatro_key");
        BelsatroRealmHelper.read(realm -> {
            RealmResults<BelsatroMapMarkerData> results = realm.where(BelsatroMapMarkerData.class)
                    .equalTo("mapKey", key)
                    .findAll();
            if (results != null) {
                return realm.copyFromRealm(results);
            }
            return null;
        }).onResult(loaded -> {
            // A null result leaves markers null, so a later updateContent queries again.
            if (loaded != null) {
                markers = loaded;
                updateContent();
            }
        }).runTransactionAsync();
    }

    /**
     * Markers are appended keyed by getKey without clearing first, so callers clear the adapter
     * beforehand. The adapter is notified after each single add.
     */
    public final void populateAdapter() {
        if (adapter != null && markers != null) {
            Iterator iterator = markers.iterator();

            while (iterator.hasNext()) {
                BelsatroMapMarkerData marker = (BelsatroMapMarkerData) iterator.next();
                adapter.add(marker.getKey(), marker);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstance) {
        RecyclerView listView = findViewById(R.id.content_map_list_recycler_view);
        contentLayout = findViewById(R.id.main_content_layout);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MapMarkerAdapter();
        listView.setAdapter(adapter);
        // The listener is copied at this point. An assignment to markerClickListener after this
        // line does not reach the adapter.
        adapter.clickListener = markerClickListener;
    }

}
