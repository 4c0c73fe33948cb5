package com.belsatro.sdk.activity.contest;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;

/**
 * Horizontal list of the user's own entries in a "participate" contest, with an upload placeholder
 * at position 0 while an image is uploading.
 */
public class BelsatroContestAdapter extends AdvancedAbstractAdapter {

    /**
     * @param activity the screen the list is shown on
     */
    public BelsatroContestAdapter(BelsatroScreenActivity activity) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("J19 list my contest entries");
    }

    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        throw new UnsupportedOperationException("J19 list my contest entries");
    }
}
