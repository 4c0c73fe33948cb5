package com.belsatro.sdk.util.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Adapter whose rows can be dragged up and down to a new place (header rows move along when a row
 * passes them). An ItemTouchHelper attached with the adapter calls the hooks, which follow
 * ItemTouchHelper.Callback; a drag starts with startDrag (e.g. from a drag handle).
 */
public abstract class AdvancedDragAndDropAdapter extends AdvancedAbstractAdapter {

    public final WeakReference<Activity> weakActivity;

    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return isDragAllowed(viewHolder) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            onItemMove(source, target, source.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            AdvancedDragAndDropAdapter.this.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            AdvancedDragAndDropAdapter.this.clearView(recyclerView, viewHolder);
        }
    });

    public AdvancedDragAndDropAdapter(Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Whether the row may be dragged.
     */
    public abstract boolean isDragAllowed(RecyclerView.ViewHolder viewHolder);

    /**
     * Starts dragging the row.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * The dragged row (source) passed the target: the two rows swap places.
     */
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        rows.add(toPosition, rows.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A row was picked up (actionState ItemTouchHelper.ACTION_STATE_DRAG) or let go.
     */
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(viewHolder.itemView);
        }
    }

    /**
     * The drag of the row has ended: the row is put back in place.
     */
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(viewHolder.itemView);
    }
}
