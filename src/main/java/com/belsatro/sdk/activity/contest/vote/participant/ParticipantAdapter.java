package com.belsatro.sdk.activity.contest.vote.participant;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;

/**
 * Pages of the participant pager: one page of media per participant. A tap on a page calls
 * onLayoutClickListener.
 */
public class ParticipantAdapter extends AdvancedAbstractAdapter {

    /**
     * Tap on a page; answers whether the overlays are now visible.
     */
    public interface OnLayoutClickListener {
        boolean onLayoutClick();
    }

    public boolean overlayVisible;
    public OnLayoutClickListener onLayoutClickListener;

    /**
     * The participant at position, or null past the end.
     */
    @Override
    public BelsatroParticipantData getItem(int position) {
        if (position < 0 || position >= getRealItemCount()) return null;
        return (BelsatroParticipantData) super.getItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("J20 participant pages");
    }

    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        throw new UnsupportedOperationException("J20 participant pages");
    }
}
