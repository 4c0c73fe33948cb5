/*
 * A star ImageView tied to one stored BelsatroFavouriteData, identified by type plus parentKey. A
 * tap runs an async transaction that deletes the matching record or creates one. On success,
 * updateFavouriteState re-reads the store, sets favourite and redraws through showState. favourite
 * is only a cached copy of the stored state, and it changes only through that read.
 */
package com.belsatro.sdk.activity.favourite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;

import io.realm.Realm;

/**
 * A star that marks the item parentKey of the given type as a favourite. A tap stores or removes
 * its BelsatroFavouriteData. type and parentKey must be set before updateFavouriteState.
 */
public class BelsatroFavouriteView extends ImageView {

    public String type;
    public String parentKey;
    /**
     * Starts false, so the hollow star shows until the first read finishes.
     */
    public boolean favourite = false;

    public BelsatroFavouriteView(Context context) {
        super(context);
        init();
    }

    public BelsatroFavouriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelsatroFavouriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so each view is clickable and draws its initial star.
     */
    public final void init() {
        setClickable(true);
        setOnClickListener(v -> toggleFavourite());
        showState();
    }

    /**
     * Reads the stored state of parentKey and shows it.
     */
    public void updateFavouriteState() {
        // type and parentKey are captured so a change during the async read does not alter the
        // query. The result check below compares against the captured key.
        final String favouriteType = type;
        final String key = parentKey;
        BelsatroRealmHelper.read(realm -> findFavourite(realm, favouriteType, key) != null)
                .onResult(isFavourite -> {
                    // Only applied while the view still shows the same item.
                    if (key != null && key.equals(parentKey)) {
                        favourite = isFavourite;
                        showState();
                    }
                }).runTransactionAsync();
    }

    public final void toggleFavourite() {
        // With no key there is nothing to store or remove; type is not checked here.
        if (parentKey == null) return;
        final String favouriteType = type;
        final String key = parentKey;
        BelsatroRealmHelper.transaction(realm -> {
            BelsatroFavouriteData stored = findFavourite(realm, favouriteType, key);
            if (stored != null) {
                stored.deleteFromRealm();
            } else {
                BelsatroFavouriteData data = new BelsatroFavouriteData();
                data.setKey(key);
                data.setType(favouriteType);
                realm.copyToRealmOrUpdate(data);
            }
        }).onSuccess(this::updateFavouriteState).runTransactionAsync();
    }

    public final void showState() {
        setImageResource(favourite ? R.drawable.belsatro_ic_star_filled : R.drawable.belsatro_ic_star_hollow);
    }

    public static BelsatroFavouriteData findFavourite(Realm realm, String type, String key) {
        // Matches on both type and key. The same key stored under another type counts as a
        // different favourite.
        return realm.where(BelsatroFavouriteData.class).equalTo("type", type).equalTo("key", key).findFirst();
    }
}
