package com.belsatro.sdk.activity.contest;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.BelsatroEventService;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.Realm;

/**
 * Horizontal list of the user's own entries in a "participate" contest (the stored participants
 * marked mine), with an upload placeholder at position 0 while an image is uploading.
 */
public class BelsatroContestAdapter extends AdvancedAbstractAdapter {

    private final String contestKey;

    /**
     * @param activity the contest screen; the key of its internal URL names the contest
     */
    public BelsatroContestAdapter(BelsatroScreenActivity activity) {
        contestKey = BelsatroUtil.link(activity.getIntent().getStringExtra("intent_internal_url")).updateDataFromUrl(null).getString("intent_belsatro_key");
    }

    /**
     * Drops the rows and lists the user's stored entries of the contest again.
     */
    @Override
    public void clear() {
        super.clear();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (BelsatroParticipantData entry : realm.where(BelsatroParticipantData.class)
                    .equalTo("contestKey", contestKey).equalTo("mine", true).findAll()) {
                add(entry.getKey(), realm.copyFromRealm(entry));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        int size = parent.getResources().getDimensionPixelSize(R.dimen.belsatro_contest_entry_size);
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.drawable.belsatro_image_placeholder);
        return new RecyclerView.ViewHolder(image) { };
    }

    /**
     * Shows the entry's image; a long press deletes the entry (event 13).
     */
    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        BelsatroParticipantData entry = (BelsatroParticipantData) data;
        entry.getImageChooser().to((ImageView) holder.itemView);
        holder.itemView.setOnLongClickListener(v -> {
            BelsatroEventService.getInstance().send(13, entry.getKey());
            return true;
        });
    }
}
