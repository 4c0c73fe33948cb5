/*
 * Builds the map screen's top bar from the map record stored in Realm. loadSearchHelps reads the
 * record by the argument key, and bindMapData stores its search helps, shows or hides controls,
 * then calls updateContent to fill the chip adapter. Button taps, chip choices and submitted
 * searches are handled here or passed to the listener fields, with the favourite flag holding the
 * star state.
 */
package com.belsatro.sdk.activity.content.map.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.BelsatroRealmQueryUtil;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.search.BelsatroSearchView;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.convention.BelsatroSearchHelp;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapControlData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapData;
import com.belsatro.sdk.util.BelsatroResultListener;

import search.SearchHelpAdapter;

import io.realm.RealmList;

/**
 * Top bar of the map screen: search field, horizontal search-help chips, left button and favourite
 * star. searchListener, toggleViewListener and favouriteListener are called without null checks, so they
 * must be set before the user can tap.
 */
public class MapTopFragment extends BelsatroContentFragment {

    public View searchCard;
    public BelsatroSearchView searchView;
    public RecyclerView searchHelpList;
    public ImageButton leftButton;
    public ImageButton favouritesButton;

    public SearchHelpAdapter searchHelpAdapter;
    /**
     * Null means the map record has not been bound yet, which makes updateContent start loading.
     */
    public RealmList<BelsatroSearchHelp> searchHelps = null;

    public BelsatroResultListener searchListener;
    public BelsatroResultListener toggleViewListener;
    public BelsatroResultListener favouriteListener;

    /**
     * Sent to favouriteListener on each star toggle; it is not set in this class.
     */
    public int position;
    public boolean favourite = false;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_map_top_fragment;
    }

    @Override
    public final void onLayoutCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        searchCard = findViewById(R.id.content_map_search_card);
        searchView = findViewById(R.id.content_map_search_view);
        searchHelpList = findViewById(R.id.content_search_helps);
        leftButton = findViewById(R.id.content_map_left_button);
        favouritesButton = findViewById(R.id.content_map_favourites_button);

        searchHelpAdapter = new SearchHelpAdapter();
        // Tapping a chip copies its term into the search field and does not submit it.
        searchHelpAdapter.onItemClickListener = this::onSearchHelpSelected;

        searchHelpList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        searchHelpList.setAdapter(searchHelpAdapter);
        searchView.setOnSearchListener(this::onSearchTermSubmitted);
        leftButton.setOnClickListener(v -> {
            // The empty string is only a signal; the receiver decides which view to show.
            toggleViewListener.onResult("");
        });

        favouritesButton.setOnClickListener(this::onFavouriteClicked);
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        if (searchHelps != null) {
            if (!searchHelps.isEmpty()) {
                for (int i = 0; i < searchHelps.size(); i++) {
                    BelsatroSearchHelp help = searchHelps.get(i);
                    // Keys are the index as a string: "0", "1", and so on.
                    searchHelpAdapter.add(i + "", help);
                    searchHelpAdapter.notifyDataSetChanged();
                }
            }
            // Only the filled star is set here; the hollow one comes from the tap and chip
            // handlers.
            if (favourite) {
                favouritesButton.setImageResource(R.drawable.belsatro_ic_star_filled);
            }
        } else {
            loadSearchHelps();
        }
    }

    public final void loadSearchHelps() {
        String mapKey = getArguments() == null ? null : getArguments().getString("intent_belsatro_key");
        BelsatroRealmHelper.read(realm -> {
            BelsatroMapData realmMapData = BelsatroRealmQueryUtil.findFirst(realm, BelsatroMapData.class, "key", mapKey);
            if (realmMapData != null) {
                return realm.copyFromRealm(realmMapData);
            }
            return null;
        }).onResult(this::bindMapData).runTransactionAsync();
    }

    public final void bindMapData(BelsatroMapData data) {
        if (data == null) {
            return;
        }
        searchHelps = data.getSearchHelp();

        BelsatroMapControlData controls = data.getControls();
        // With no controls, the visibility from the layout stays as it is.
        if (controls != null) {
            // The left button switches between map and list, so it is only shown when both are enabled
            boolean topMenu = controls.isMapEnabled() && controls.isListEnabled();
            if (leftButton != null) {
                leftButton.setVisibility(topMenu ? View.VISIBLE : View.GONE);
            }
            if (!controls.isSearchEnabled()) {
                // INVISIBLE keeps the card's space in the bar, while GONE removes the chip row
                // from the layout.
                searchCard.setVisibility(View.INVISIBLE);
                searchHelpList.setVisibility(View.GONE);
            }
        }
        // searchHelps is now set, so updateContent takes the binding branch unless the record had
        // no search helps.
        updateContent();
    }

    public final void onFavouriteClicked(View v) {
        // Each tap flips the flag; for example, false becomes true, the filled star is shown, and
        // position is sent.
        favourite = !favourite;
        if (favourite) {
            favouritesButton.setImageResource(R.drawable.belsatro_ic_star_filled);
        } else {
            favouritesButton.setImageResource(R.drawable.belsatro_ic_star_hollow);
        }
        favouriteListener.onResult(position);
    }

    public final void onSearchHelpSelected(BelsatroSearchHelp searchHelp) {
        if (searchHelp == null) return;
        // Choosing a chip shows the hollow star.
        favouritesButton.setImageResource(R.drawable.belsatro_ic_star_hollow);
        searchView.setSearchTerm(searchHelp.getTerm());
        searchView.requestFocus();
        // Puts the cursor after the last character of the term.
        searchView.setSelection(searchHelp.getTerm().length());
    }

    public final void onSearchTermSubmitted(String term) {
        // The submitted text is passed on unchanged.
        searchListener.onResult(term);
    }
}
