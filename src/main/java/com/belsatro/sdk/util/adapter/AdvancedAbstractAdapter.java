package com.belsatro.sdk.util.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * RecyclerView adapter of keyed data rows with header views and a loading row between them.
 * Positions given to add, addHeader, setLoading and getItem count data rows only; the subclass
 * creates and binds the data rows. Callers notify the changes themselves.
 */
public abstract class AdvancedAbstractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of header rows: HEADER_VIEW_TYPE and below, one for each header view. */
    private static final int HEADER_VIEW_TYPE = -1000;

    final List<AdapterItem> rows = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();
    /** Kept across clearHeaders: a header view keeps its type and no other view gets it, so a holder only ever shows its own view. */
    private final Map<View, Integer> headerViewTypes = new WeakHashMap<>();
    private int lastHeaderViewType = HEADER_VIEW_TYPE + 1;

    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data);

    /**
     * Adds a data row at the end, or replaces the data of the row with the same key.
     */
    public void add(String key, Object data) {
        for (AdapterItem row : rows) {
            if (row.typeID == AdapterItem.TYPE_DATA && key != null && key.equals(row.key)) {
                row.data = data;
                return;
            }
        }
        rows.add(new AdapterItem(AdapterItem.TYPE_DATA, key, data, null));
    }

    /**
     * Removes the data rows; headers and the loading row stay.
     */
    public void clear() {
        rows.removeIf(row -> row.typeID == AdapterItem.TYPE_DATA);
    }

    /**
     * Puts the header view before the data row at position (after the last one when position is
     * the data count).
     */
    public void addHeader(int position, View view) {
        addHeader(position, view, null);
    }

    public void addHeader(int position, View view, String id) {
        headerViews.add(view);
        if (!headerViewTypes.containsKey(view)) headerViewTypes.put(view, --lastHeaderViewType);
        rows.add(rowIndex(position), new AdapterItem(AdapterItem.TYPE_HEADER, id, null, view));
    }

    public void clearHeaders() {
        rows.removeIf(row -> row.typeID == AdapterItem.TYPE_HEADER);
        headerViews.clear();
    }

    /**
     * Shows or hides the loading row after the last data row.
     */
    public void setLoading(boolean loading) {
        setLoading(getRealItemCount(), loading, false);
    }

    /**
     * Shows the loading row before the data row at position, or hides it; notify also tells the
     * RecyclerView.
     */
    public void setLoading(int position, boolean loading, boolean notify) {
        rows.removeIf(row -> row.typeID == AdapterItem.TYPE_LOADING);
        if (loading) {
            rows.add(rowIndex(position), new AdapterItem(AdapterItem.TYPE_LOADING, null, null, null));
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Number of data rows.
     */
    public int getRealItemCount() {
        int count = 0;
        for (AdapterItem row : rows) {
            if (row.typeID == AdapterItem.TYPE_DATA) {
                count++;
            }
        }
        return count;
    }

    /**
     * Data of the data row at position.
     */
    public Object getItem(int position) {
        return rows.get(rowIndex(position)).data;
    }

    /**
     * The row at adapter position, or null outside the list.
     */
    public AdapterItem getAdapterItem(int adapterPosition) {
        return adapterPosition >= 0 && adapterPosition < rows.size() ? rows.get(adapterPosition) : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A header row's id (its view type) stays while its view is the same, so the RecyclerView keeps
     * the row that holds the view when the rows are built again.
     */
    @Override
    public long getItemId(int adapterPosition) {
        AdapterItem row = rows.get(adapterPosition);
        return row.typeID == AdapterItem.TYPE_HEADER ? getItemViewType(adapterPosition) : row.itemId;
    }

    @Override
    public int getItemViewType(int adapterPosition) {
        AdapterItem row = rows.get(adapterPosition);
        if (row.typeID == AdapterItem.TYPE_HEADER) {
            return headerViewTypes.get(row.view);
        }
        return row.typeID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType <= HEADER_VIEW_TYPE) {
            View header = null;
            for (View view : headerViews) {
                if (headerViewTypes.get(view) == viewType) header = view;
            }
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(header) { };
        }
        if (viewType == AdapterItem.TYPE_LOADING) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            return new RecyclerView.ViewHolder(frame) { };
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {
        AdapterItem row = rows.get(adapterPosition);
        if (row.typeID == AdapterItem.TYPE_DATA) {
            onBindRowHolder(holder, adapterPosition, row.data);
        }
    }

    /** Index in rows of the data row at position, or the end after the last data row. */
    private int rowIndex(int position) {
        int data = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).typeID == AdapterItem.TYPE_DATA) {
                if (data == position) {
                    return i;
                }
                data++;
            }
        }
        return rows.size();
    }
}
