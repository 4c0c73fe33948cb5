package com.belsatro.sdk.activity.convention;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroVenueData;
import com.belsatro.sdk.util.engine.BelsatroUtil;

/**
 * A venue on the timeline: its row (itemView, whose contentView sizes the slots) and its name
 * left of the row (leftVenueView).
 */
public class VenueViewHolder {

    public final View itemView;
    public final View leftVenueView;
    public final View contentView;
    private final TextView titleView;

    public VenueViewHolder(View itemView, View leftVenueView) {
        this.itemView = itemView;
        this.leftVenueView = leftVenueView;
        contentView = itemView.findViewById(R.id.belsatro_venue_content);
        titleView = leftVenueView.findViewById(R.id.belsatro_convention_left_venue_title);
    }

    /**
     * Shows the venue's title in the venue's style, which inherits from the convention style.
     */
    public void bind(BelsatroStyle conventionStyle, BelsatroVenueData venue) {
        int textColor = BelsatroUtil.style(venue.getStyle()).addParentStyle(venue.getId(), conventionStyle).getTextColor(Color.BLACK);
        BelsatroUtil.text(titleView).html(venue.getTitle()).setTextColor(textColor);
    }

}
