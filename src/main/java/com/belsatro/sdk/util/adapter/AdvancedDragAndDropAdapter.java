package com.belsatro.sdk.util.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Adapter whose rows can be dragged to a new place. The hooks follow ItemTouchHelper.Callback.
 */
public abstract class AdvancedDragAndDropAdapter extends AdvancedAbstractAdapter {

    public final WeakReference<Activity> weakActivity;

    public AdvancedDragAndDropAdapter(Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
    }

    /**
     * Whether the row may be dragged.
     */
    public abstract boolean isDragAllowed(RecyclerView.ViewHolder viewHolder);

    /**
     * Starts dragging the row.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        throw new UnsupportedOperationException("J23 drag to rank");
    }

    /**
     * The dragged row (source) passed the target: the two rows swap places.
     */
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        throw new UnsupportedOperationException("J23 drag to rank");
    }

    /**
     * A row was picked up (actionState ItemTouchHelper.ACTION_STATE_DRAG) or let go.
     */
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        throw new UnsupportedOperationException("J23 drag to rank");
    }

    /**
     * The drag of the row has ended.
     */
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        throw new UnsupportedOperationException("J23 drag to rank");
    }
}
