package com.belsatro.sdk.activity.convention;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionDayData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroVenueData;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;
import com.belsatro.sdk.util.engine.BelsatroUtil;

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
     * Time slot rows with day or venue headers.
     */
    public static class ConventionListAdapter extends AdvancedAbstractAdapter {

        public final List<BelsatroVenueData> venues = new ArrayList<>();
        public final HashMap<String, BelsatroVenueData> venuesById = new HashMap<>();
        public BelsatroStyle conventionStyle;

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            throw new UnsupportedOperationException("J32 convention list rows");
        }

        @Override
        public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            throw new UnsupportedOperationException("J32 convention list rows");
        }
    }

    public final ConventionListAdapter adapter = new ConventionListAdapter();
    public final LinearLayoutManager layoutManager;
    public final HashMap<String, BelsatroConventionDayData> daysById = new HashMap<>();
    public final List<BelsatroTimeSlotData> loadedTimeSlots = new ArrayList<>();
    public final Comparator<BelsatroTimeSlotData> timeSlotComparator = (a, b) -> a.getStart().compareTo(b.getStart());

    public BelsatroStyle conventionStyle;
    public BelsatroUtil.StyleHelper headerStyle;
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
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setConventionStyle(BelsatroStyle conventionStyle) {
        this.conventionStyle = conventionStyle;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

}
