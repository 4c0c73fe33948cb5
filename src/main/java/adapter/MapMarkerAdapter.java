/*
 * Builds and fills the map marker rows. onCreateHolder builds each row in code as a vertical
 * LinearLayout holding a title and a description TextView. onBindRowHolder casts the row's data to
 * BelsatroMapMarkerData, fills both texts, and wires a tap that passes that marker to
 * clickListener.
 */
package adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;

/**
 * The rows of the map's list: title and description of each marker. A tap hands the marker to
 * clickListener.
 */
public class MapMarkerAdapter extends AdvancedAbstractAdapter {

    public static class MarkerHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView description;

        public MarkerHolder(@NonNull View itemView, TextView title, TextView description) {
            super(itemView);
            this.title = title;
            this.description = description;
        }
    }

    /** @noinspection rawtypes */
    public BelsatroResultListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Padding is given in dp and converted to pixels. At density 2.0, 16 dp gives pad 32, so
        // rows get 32 px left and right and 16 px top and bottom.
        float density = parent.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(parent.getContext());
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        row.addView(title);

        TextView description = new TextView(parent.getContext());
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(14);
        row.addView(description);
        return new MarkerHolder(row, title, description);
    }

    /** @noinspection unchecked */
    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        // Both casts assume every row holds BelsatroMapMarkerData and every holder came from
        // onCreateHolder; anything else throws ClassCastException.
        BelsatroMapMarkerData marker = (BelsatroMapMarkerData) data;
        MarkerHolder markerHolder = (MarkerHolder) holder;
        markerHolder.title.setText(marker.getTitle());
        markerHolder.description.setText(marker.getDescription());
        // An empty description is set to GONE so the row shrinks to the title. A recycled row
        // becomes VISIBLE again when the next marker has a description.
        markerHolder.description.setVisibility(CTextUtils.isEmpty(marker.getDescription()) ? View.GONE : View.VISIBLE);
        // clickListener is read at tap time, so it can be set after binding; while it is null,
        // taps do nothing.
        markerHolder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onResult(marker);
            }
        });
    }
}
