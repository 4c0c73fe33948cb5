package com.belsatro.sdk.activity.convention;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionDayData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.service.BelsatroEventService;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.StyleUtilEngine;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * One programme slot on the timeline. bind sets left and width (pixels from the day's start);
 * contentView holds the title and is shifted to keep it in view. A tap marks or unmarks the slot
 * as a favourite.
 */
public class TimeSlotViewHolder {

    /**
     * Favourite mark of the slot (its star).
     */
    public class StateView {
        public boolean favourite;

        /**
         * Re-reads whether the slot is a favourite, shows it and applies the favourites filter.
         */
        public void refresh() {
            favourite = timeSlot != null && isFavourite(timeSlot);
            starView.setImageResource(favourite ? R.drawable.belsatro_ic_star_filled : R.drawable.belsatro_ic_star_hollow);
            itemView.setAlpha(favouritesOnly && !favourite ? 0.25f : 1f);
        }
    }

    public final View itemView;
    public final View contentView;
    public final StateView stateView = new StateView();
    private final TextView titleView;
    private final TextView timeView;
    private final ImageView starView;
    private boolean favouritesOnly;

    public BelsatroTimeSlotData timeSlot;
    public BelsatroStyle style;
    public int left;
    public int width;

    public TimeSlotViewHolder(View itemView) {
        this.itemView = itemView;
        contentView = itemView.findViewById(R.id.belsatro_time_slot_content);
        titleView = itemView.findViewById(R.id.belsatro_time_slot_title);
        timeView = itemView.findViewById(R.id.belsatro_time_slot_time);
        starView = itemView.findViewById(R.id.belsatro_time_slot_star);
        itemView.setOnClickListener(v -> {
            if (timeSlot != null) toggleFavourite(timeSlot, stateView::refresh);
        });
    }

    /**
     * Places the slot on the day's timeline: left is its start and width its length, in minutes
     * from the day's start at BelsatroConventionView.TIME_SLOT_DP_PX pixels per minute.
     */
    public void bind(BelsatroConventionDayData day, BelsatroTimeSlotData timeSlot) {
        this.timeSlot = timeSlot;
        left = minutes(day.getStart(), timeSlot.getStart()) * BelsatroConventionView.TIME_SLOT_DP_PX;
        width = minutes(timeSlot.getStart(), timeSlot.getEnd()) * BelsatroConventionView.TIME_SLOT_DP_PX;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = width;
        itemView.setLayoutParams(params);

        StyleUtilEngine slotStyle = BelsatroUtil.style(style);
        itemView.setBackgroundColor(slotStyle.getSecondaryColor(0xFFE3F2FD));
        titleView.setTextColor(slotStyle.getTextColor(Color.BLACK));
        timeView.setTextColor(slotStyle.getTextColor(Color.BLACK));
        titleView.setText(timeSlot.getTitle());
        timeView.setText(timeSlot.getTimeText());
        stateView.refresh();
    }

    /**
     * Dims the slot unless it is a favourite while favouritesOnly is set.
     */
    public void setFavouritesOnly(boolean favouritesOnly) {
        this.favouritesOnly = favouritesOnly;
        stateView.refresh();
    }

    private static int minutes(Date from, Date to) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(to.getTime() - from.getTime());
    }

    /**
     * True when the slot or its article is a favourite.
     */
    public static boolean isFavourite(BelsatroTimeSlotData slot) {
        String[] keys = {slot.getKey(), slot.getArticleKey()};
        return BelsatroRealmHelper.read(realm -> realm.where(BelsatroFavouriteData.class).in("key", keys).count() > 0).getData();
    }

    /**
     * Stores or removes the slot's favourite, then sends event 53 with the slot key and runs onDone
     * on the UI thread.
     */
    public static void toggleFavourite(BelsatroTimeSlotData slot, Runnable onDone) {
        String key = slot.getKey();
        BelsatroRealmHelper.transaction(realm -> {
            BelsatroFavouriteData stored = realm.where(BelsatroFavouriteData.class).equalTo("key", key).findFirst();
            if (stored != null) {
                stored.deleteFromRealm();
            } else {
                BelsatroFavouriteData favourite = new BelsatroFavouriteData();
                favourite.setKey(key);
                favourite.setType("timeSlot");
                realm.copyToRealmOrUpdate(favourite);
            }
        }).onSuccess(() -> {
            BelsatroEventService.getInstance().send(53, key);
            onDone.run();
        }).runTransactionAsync();
    }

}
