package com.belsatro.sdk.activity.contest.ordering;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestOrderingData;

/**
 * Row of the ordering list (belsatro_contest_ordering_participant_row): the participant's image,
 * title and description, a drag handle, and the votes of the rank the row holds.
 */
public class ContestOrderingAdapter$ParticipantOrderingVH extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final TextView title;
    public final TextView description;
    public final View bottomDivider;
    public final View dragHandle;
    public final View playIcon;
    public final View resultCard;
    public final View touchView;

    public ContestOrderingAdapter$ParticipantOrderingVH(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_image);
        title = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_title);
        description = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_description);
        bottomDivider = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_bottom_divider);
        dragHandle = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_drag_handle);
        playIcon = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_play_icon);
        resultCard = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_result_card);
        touchView = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_touch_view);
    }

    /**
     * Shows the rank state of the row at position: the votes of its ordering position while it is
     * above the header, the divider, and the drag handle (visibility given, or null to keep it).
     */
    public void updateOrderData(int position, int itemCount, int headerPosition, BelsatroContestOrderingData orderingData,
                                boolean isMoving, Boolean showDivider, Integer dragHandleVisibility) {
        throw new UnsupportedOperationException("J23 ordering row rank state");
    }
}
