package com.belsatro.sdk.activity.contest.ordering;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestOrderingData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestOrderingPositionData;
import com.belsatro.sdk.service.settings.BelsatroSettings;

import io.realm.RealmList;

/**
 * Row of the ordering list (belsatro_contest_ordering_participant_row): the participant's image,
 * title and description, the rank the row holds with its votes, and a drag handle.
 */
public class ParticipantOrderingVH extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final TextView title;
    public final TextView description;
    public final View bottomDivider;
    public final View dragHandle;
    public final View playIcon;
    public final View resultCard;
    public final View touchView;
    public final TextView rankText;

    public ParticipantOrderingVH(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_image);
        title = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_title);
        description = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_description);
        bottomDivider = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_bottom_divider);
        dragHandle = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_drag_handle);
        playIcon = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_play_icon);
        resultCard = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_result_card);
        touchView = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_touch_view);
        rankText = itemView.findViewById(R.id.belsatro_contest_ordering_participant_row_rank);
    }

    /**
     * Shows the rank state of the row at (adapter) position: its rank and the votes of that ordering
     * position while it is above the header, none below; the divider (given, or by default hidden on
     * the row over the header and on the last row); the drag handle (visibility given, or null to keep
     * it). A swap during a drag (isMoving) shows the same state.
     */
    public void updateOrderData(int position, int itemCount, int headerPosition, BelsatroContestOrderingData orderingData,
                                boolean isMoving, Boolean showDivider, Integer dragHandleVisibility) {
        RealmList<BelsatroContestOrderingPositionData> positions = orderingData == null ? null : orderingData.getPositions();
        boolean ranked = position < headerPosition && positions != null && position < positions.size();
        rankText.setVisibility(ranked ? View.VISIBLE : View.GONE);
        if (ranked) {
            rankText.setText(BelsatroSettings.getString(R.string.belsatro_ordering_rank, position + 1, positions.get(position).getVotes()));
        }
        if (showDivider == null) {
            showDivider = position != headerPosition - 1 && position != itemCount - 1;
        }
        bottomDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        if (dragHandleVisibility != null) {
            dragHandle.setVisibility(dragHandleVisibility);
        }
    }
}
