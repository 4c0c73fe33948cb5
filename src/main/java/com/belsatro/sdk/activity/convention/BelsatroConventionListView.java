/*
 * A vertical RecyclerView that wires its own LinearLayoutManager and ConventionListAdapter in the
 * constructor. It keeps lookup state that is filled from outside: days by id, the loaded time
 * slots, and the adapter's venue list and venue map. It also holds a comparator that sorts slots
 * by start time. Each row reads its venue from venuesById and its favourite state from the stored
 * favourites at bind time. The setters only store style, order and search mode; they do not rebind
 * any row.
 */
package com.belsatro.sdk.activity.convention;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionDayData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroVenueData;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * List mode of the convention programme: time slots under day or venue headers, in the order
 * "order_time" or "order_venue". BelsatroConventionView fills the adapter.
 */
public class BelsatroConventionListView extends RecyclerView {

    /**
     * Time slot rows with day or venue headers. A row shows the slot's title, time and venue and
     * its favourite star; a tap marks or unmarks the favourite.
     */
    public static class ConventionListAdapter extends AdvancedAbstractAdapter {

        /**
         * Venues in display order. venuesById holds the same venues keyed by id and is what rows
         * look up through the slot's venue id, so the two must be filled together.
         */
        public final List<BelsatroVenueData> venues = new ArrayList<>();
        public final HashMap<String, BelsatroVenueData> venuesById = new HashMap<>();
        /**
         * Rows take their text colour from this field, not from the view's conventionStyle;
         * setConventionStyle on the view does not set it. Color.BLACK is the fallback passed to
         * getTextColor.
         */
        public BelsatroStyle conventionStyle;

        /** The views of one row. */
        public static class RowHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView subtitleView;
            public final ImageView starView;

            public RowHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.belsatro_convention_item_title);
                subtitleView = itemView.findViewById(R.id.belsatro_convention_item_subtitle);
                starView = itemView.findViewById(R.id.belsatro_convention_item_star);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.belsatro_convention_list_item, parent, false));
        }

        @Override
        public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            RowHolder row = (RowHolder) holder;
            BelsatroTimeSlotData slot = (BelsatroTimeSlotData) data;
            // Null when the slot's venue id is not in the map. The subtitle then shows only the
            // time text instead of the time text, two spaces and the venue title.
            BelsatroVenueData venue = venuesById.get(slot.getVenueID());
            int textColor = BelsatroUtil.style(conventionStyle).getTextColor(Color.BLACK);
            row.titleView.setText(slot.getTitle());
            row.titleView.setTextColor(textColor);
            row.subtitleView.setText(venue != null ? slot.getTimeText() + "  " + venue.getTitle() : slot.getTimeText());
            row.subtitleView.setTextColor(textColor);
            // Each bind reads the favourites store for the slot key or its article key, so a
            // rebind picks up changes made elsewhere.
            row.starView.setImageResource(TimeSlotViewHolder.isFavourite(slot) ? R.drawable.belsatro_ic_star_filled : R.drawable.belsatro_ic_star_hollow);
            // The toggle runs asynchronously. getAdapterPosition is read when the success callback
            // runs, so the row rebound is the one at the holder's position at that moment.
            row.itemView.setOnClickListener(v -> TimeSlotViewHolder.toggleFavourite(slot, () -> notifyItemChanged(row.getAdapterPosition())));
        }
    }

    public final ConventionListAdapter adapter = new ConventionListAdapter();
    public final LinearLayoutManager layoutManager;
    public final HashMap<String, BelsatroConventionDayData> daysById = new HashMap<>();
    public final List<BelsatroTimeSlotData> loadedTimeSlots = new ArrayList<>();
    /**
     * Sorts by start date, earliest first. Slots that start at the same moment compare equal and
     * keep no further order.
     */
    public final Comparator<BelsatroTimeSlotData> timeSlotComparator = (a, b) -> a.getStart().compareTo(b.getStart());

    public BelsatroStyle conventionStyle;
    public StyleUtilEngine headerStyle;
    public String order;
    /**
     * True while the list shows search results, which span every day.
     */
    private boolean search;

    public BelsatroConventionListView(Context context) {
        this(context, null);
    }

    public BelsatroConventionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout manager is kept in a field so callers can scroll or query positions. It is
        // set before the adapter.
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setConventionStyle(BelsatroStyle conventionStyle) {
        this.conventionStyle = conventionStyle;
    }

    /**
     * Only stores the value; the rows are not rebuilt here.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Only stores the flag; no list change happens here.
     */
    public void setSearch(boolean search) {
        this.search = search;
    }

}
