/*
 * Builds one full-screen page per contest participant in code, with no layout file: a FrameLayout
 * holding a fit-centre ImageView with a BelsatroVideoView stacked above it. onCreateHolder creates
 * these views, and onBindRowHolder finds them by child index and fills them from the participant
 * at that position. The video view is hidden when the participant has no video. The answer of
 * onLayoutClickListener to a page tap is kept in overlayVisible, which the pager's owner can read.
 */
package com.belsatro.sdk.activity.contest.vote.participant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.activity.video.BelsatroVideoView;
import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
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
        // Negative positions also give null. With 3 participants, positions 3 and -1 both return
        // null without reaching super.getItem.
        if (position < 0 || position >= getRealItemCount()) return null;
        return (BelsatroParticipantData) super.getItem(position);
    }

    /**
     * A page: the participant's image with its video (if any) over it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added second so it draws above the image. onBindRowHolder reads child 0 as the image and
        // child 1 as the video, so this order must not change.
        page.addView(new BelsatroVideoView(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.setOnClickListener(v -> {
            // Without a listener the tap changes nothing, and overlayVisible keeps its last value.
            if (onLayoutClickListener != null) overlayVisible = onLayoutClickListener.onLayoutClick();
        });
        return new RecyclerView.ViewHolder(page) { };
    }

    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        BelsatroParticipantData participant = (BelsatroParticipantData) data;
        ViewGroup page = (ViewGroup) holder.itemView;
        participant.getImageChooser().to((ImageView) page.getChildAt(0));
        BelsatroVideoView video = (BelsatroVideoView) page.getChildAt(1);
        boolean hasVideo = BelsatroVideoData.hasVideo(participant.getVideo());
        // This is set on every bind because holders are recycled. Otherwise a page that once
        // showed a video would keep it visible for a participant who has none.
        video.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        if (hasVideo) video.setVideoData(participant.getVideo());
    }
}
