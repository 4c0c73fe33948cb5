package com.belsatro.sdk.activity.convention;

import android.view.View;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionDayData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;

/**
 * One programme slot on the timeline. bind sets left and width (pixels from the day's start);
 * contentView holds the title and is shifted to keep it in view.
 */
public class TimeSlotViewHolder {

    /**
     * Favourite and reminder marks of the slot.
     */
    public class StateView {
        /**
         * Re-reads whether the slot is a favourite and has a reminder.
         */
        public void refresh() {
            throw new UnsupportedOperationException("J32 favourite and reminder state of a time slot");
        }
    }

    public final View itemView;
    public final View contentView;
    public final StateView stateView = new StateView();

    public BelsatroTimeSlotData timeSlot;
    public BelsatroStyle style;
    public int left;
    public int width;

    public TimeSlotViewHolder(View itemView) {
        this.itemView = itemView;
        contentView = itemView.findViewById(R.id.belsatro_time_slot_content);
    }

    public void bind(BelsatroConventionDayData day, BelsatroTimeSlotData timeSlot) {
        throw new UnsupportedOperationException("J31 time slot on the timeline");
    }

    /**
     * Hides the slot unless it is a favourite while favouritesOnly is set.
     */
    public void setFavouritesOnly(boolean favouritesOnly) {
        throw new UnsupportedOperationException("J32 favourites filter on the timeline");
    }

}
