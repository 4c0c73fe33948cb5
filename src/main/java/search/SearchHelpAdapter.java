/*
 * Builds each chip in code, with sizes scaled by screen density, and fills it with a search help
 * on every bind. The holder type made in onCreateHolder is the one onBindRowHolder casts to, so
 * the two must change together.
 */
package search;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.db.realm.model.convention.BelsatroSearchHelp;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.adapter.AdvancedAbstractAdapter;

/**
 * Search-help terms as a row of chips. A tap hands the help to onItemClickListener.
 */
public class SearchHelpAdapter extends AdvancedAbstractAdapter {

    /**
     * Keeps the bare TextView that is the whole chip, so binding needs no view lookup.
     */
    public static class ChipHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ChipHolder(@NonNull TextView text) {
            super(text);
            this.text = text;
        }
    }

    public BelsatroResultListener<BelsatroSearchHelp> onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Sizes are given in dp and turned into pixels by density: at density 2 the padding is 24
        // by 12 px, the corner radius 32 px and the stroke 2 px.
        float density = parent.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(parent.getContext());
        int padH = Math.round(12 * density);
        int padV = Math.round(6 * density);
        chip.setPadding(padH, padV, padH, padV);
        chip.setTextColor(Color.BLACK);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(16 * density);
        background.setStroke(Math.round(density), Color.LTGRAY);
        chip.setBackground(background);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(4 * density), Math.round(4 * density), Math.round(4 * density), Math.round(4 * density));
        // Wrapping the margin params in RecyclerView.LayoutParams keeps the 4 dp margins on a
        // param type the RecyclerView accepts.
        chip.setLayoutParams(new RecyclerView.LayoutParams(params));
        return new ChipHolder(chip);
    }

    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        BelsatroSearchHelp help = (BelsatroSearchHelp) data;
        ChipHolder chipHolder = (ChipHolder) holder;
        chipHolder.text.setText(help.getTerm());
        // The click listener is set again on every bind, so a recycled chip hands on the help it
        // now shows. The field is read only at tap time, so the listener may be set after binding.
        chipHolder.text.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onResult(help);
            }
        });
    }
}
