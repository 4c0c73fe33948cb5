package com.belsatro.sdk.activity.convention;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionDayData;
import com.belsatro.sdk.util.engine.BelsatroUtil;

/**
 * One day tab of the convention timeline; a tap selects the day.
 */
public class DayViewHolder {

    public interface OnDaySelected { void onDaySelected(BelsatroConventionDayData day); }

    public final View itemView;
    public final View selectedIndicator;
    private final TextView titleView;

    public DayViewHolder(View itemView) {
        this.itemView = itemView;
        selectedIndicator = itemView.findViewById(R.id.belsatro_day_selected_indicator);
        titleView = itemView.findViewById(R.id.belsatro_day_title);
    }

    /**
     * Shows the weekday and date of the day's start in the day's style, which inherits from the
     * convention style.
     */
    public void bind(BelsatroConventionDayData day, BelsatroStyle conventionStyle, OnDaySelected listener) {
        int textColor = BelsatroUtil.style(day.getStyle()).addParentStyle(day.getId(), conventionStyle).getTextColor(Color.BLACK);
        titleView.setText(BelsatroUtil.time().formatDayOfWeek(day.getStart()) + "\n" + BelsatroUtil.time().formatDate(day.getStart()));
        titleView.setTextColor(textColor);
        itemView.setOnClickListener(v -> listener.onDaySelected(day));
    }

}
