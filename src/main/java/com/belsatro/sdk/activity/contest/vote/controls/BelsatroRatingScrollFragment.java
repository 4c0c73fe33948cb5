/*
 * Builds one rating bar row for each configured sub rating of a contest, fills the rows from the
 * participant's own stored sub rating votes, and sends the rows' votes to BelsatroVoteService.
 * updateContent lays out the rows from contestData and participant, which must be assigned first.
 * Each row's SubRatingHolder reports edits: it marks the fragment changed and passes the running
 * vote total to resultListener. Saving is manual through the save button when the rating config
 * asks for one, and otherwise automatic in checkAndSaveRatingChanges on pause and reset.
 * subRatingVotes and subRatingHolders are shared by layout, editing and submission.
 */
package com.belsatro.sdk.activity.contest.vote.controls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.db.realm.model.contest.BelsatroSubRating;
import com.belsatro.sdk.db.realm.model.contest.BelsatroSubRatingConfig;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;

import io.realm.RealmList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This fragment handles the sub rating controls in the scrolling area.
 */
public class BelsatroRatingScrollFragment extends BelsatroContentFragment {

    /**
     * Votes per sub rating id. They are loaded from the participant's own votes in updateContent
     * and overwritten from every row in submitRatings, so this is the map sent to the vote
     * service.
     */
    public @NonNull final HashMap<String, Integer> subRatingVotes = new HashMap<>();
    /**
     * One holder per row. Holders are reused by position on each updateContent, so new rows are
     * inflated only when the config has more sub ratings than there are rows.
     */
    public @NonNull final ArrayList<SubRatingHolder> subRatingHolders = new ArrayList<>();
    /**
     * Set by any row edit and cleared after a submit and in resetState. While it is false, neither
     * submitRatings nor automatic saving sends anything.
     */
    public boolean changed = false;

    /**
     * Assigned from outside before updateContent. updateContent does nothing while either is null.
     */
    public BelsatroContestData contestData;
    public BelsatroParticipantData participant;
    /**
     * Receives the sum of all rows' votes after each edit.
     */
    public BelsatroResultListener<Integer> resultListener;

    /**
     * The fragment's root view: hidden until the contest has sub ratings.
     */
    public View subRatingContainer;
    public LinearLayout subRatingLayout;
    public View saveButton;
    public TextView saveText;
    public View saveSpinner;

    /**
     * 0 shows the saved state with the button disabled, 1 means unsaved edits with the button
     * enabled, and 2 shows the spinner while a save is in flight.
     */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubRatingSaveButtonState {}

    public BelsatroRatingScrollFragment() {}

    @Override
    public final int getLayout() {
        return R.layout.belsatro_rating_scroll_fragment;
    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstanceState) {
        subRatingLayout = findViewById(R.id.belsatro_rating_scroll_fragment_sub_rating_layout);
        d("onCreateView: %s", subRatingLayout.hashCode());

        saveButton = findViewById(R.id.belsatro_rating_scroll_fragment_sub_rating_save_button);
        saveText = findViewById(R.id.belsatro_rating_scroll_fragment_sub_rating_save_text);
        saveSpinner = findViewById(R.id.belsatro_rating_scroll_fragment_sub_rating_save_spinner);

        subRatingContainer = view;
        // Stays hidden until updateContent finds sub ratings in the rating config.
        view.setVisibility(View.GONE);
        saveButton.setOnClickListener(v -> submitRatings());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pending edits are saved here only when no submit button is shown.
        checkAndSaveRatingChanges();
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, Bundle arguments) {
        if (subRatingContainer == null || participant == null || contestData == null) {
            return;
        }
        BelsatroRatingConfig ratingConfig = contestData.getContestConfig().getRating();
        if (ratingConfig == null || !ratingConfig.hasSubRatings()) {
            subRatingContainer.setVisibility(View.GONE);
            return;
        }

        subRatingContainer.setVisibility(View.VISIBLE);
        // Cleared before reloading, so vote entries from an earlier participant are not carried
        // into this participant's map.
        subRatingVotes.clear();
        if (ratingConfig.isSubmitButton()) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        RealmList<BelsatroSubRating> subRatings = participant.getVoteCountData().getMyVotes().getSubRatings();
        if (subRatings != null) {
            for (BelsatroSubRating subRating : subRatings) {
                subRatingVotes.put(subRating.getSubratingId(), subRating.getValue());
            }
        }

        // Percentages are shown only when the sub ratings have different max votes
        Integer previousMaxVotes = null;
        boolean showPercentage = false;
        // Compares each config's max votes with the first one's. For example, 10, 10, 20 sets
        // showPercentage at the third entry, while a single or empty list leaves it false.
        for (BelsatroSubRatingConfig subRatingConfig : ratingConfig.getSubRatingConfigs()) {
            int maxVotes = subRatingConfig.getMaxVotes();
            if (previousMaxVotes == null) {
                previousMaxVotes = maxVotes;
                continue;
            }
            if (previousMaxVotes != maxVotes) {
                showPercentage = true;
                break;
            }
        }

        d("[%s] layout[%s] subratings: %s", participant.getTitle(), subRatingLayout.hashCode(), ratingConfig.getSubRatingConfigs().size());
        SubRatingHolder holder;
        int index = 0;
        for (BelsatroSubRatingConfig subRatingConfig : ratingConfig.getSubRatingConfigs()) {
            // Rows that already exist are reused in order; only the missing rows are inflated and
            // appended.
            if (subRatingHolders.size() > index) {
                holder = subRatingHolders.get(index);
            } else {
                // With attachToRoot false, inflate returns the row itself, which the holder needs;
                // addView attaches the row afterwards.
                View ratingRow = LayoutInflater.from(activity).inflate(R.layout.belsatro_sub_rating_row, subRatingLayout, false);
                holder = new SubRatingHolder(ratingRow, subRatingConfig.getSubratingId());
                subRatingLayout.addView(ratingRow);
            }

            holder.maxVotes = subRatingConfig.getMaxVotes();
            String title = subRatingConfig.getTitle();
            holder.textView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            if (showPercentage) {
                // The title gets the row's share, computed by BelsatroUtil from the row's max
                // votes and the per-participant maximum and appended as " (n%)".
                int percentage = BelsatroUtil.text().getPercentage(holder.maxVotes, ratingConfig.getMaxPerParticipant());
                String percentageStr = String.format(" (%d%%)", percentage);
                title += percentageStr;
            }
            int maxRating = ratingConfig.getMaxRating();

            holder.textView.setText(title);
            // Bars accept input only while the contest is running.
            holder.ratingBar.setRatingEnabled(contestData.isRunning());
            holder.ratingBar.setMaxRating(maxRating);

            float configMaxVotes;
            float rating;
            Integer currentVotes;

            configMaxVotes = subRatingConfig.getMaxVotes();
            currentVotes = subRatingVotes.get(holder.subRatingID);
            float stepSizeValue;
            String stepSize = ratingConfig.getStepSize();
            // An unknown or empty step size falls back to 0.1, the same as "none".
            if (!CTextUtils.isEmpty(stepSize)) {
                switch (stepSize) {
                    case "none":
                    default:
                        stepSizeValue = 0.1f;
                        break;
                    case "one":
                        stepSizeValue = 1f;
                        break;
                    case "half":
                        stepSizeValue = 0.5f;
                        break;
                    case "quarter":
                        stepSizeValue = 0.25f;
                        break;
                }
            } else {
                stepSizeValue = 0.1f;
            }
            holder.ratingBar.setStepSize(stepSizeValue);

            if (currentVotes != null) {
                // Stored votes are scaled from the row's max votes to the bar's max rating: 6 of
                // 10 votes with a max rating of 5 gives 3.0. A row with no stored vote starts at
                // 0.
                rating = (currentVotes / configMaxVotes) * maxRating;
            } else {
                rating = 0f;
            }
            holder.ratingBar.setRating(rating);

            // The label shows the bar's value with one decimal.
            holder.ratingPercentage.setText(String.format("%.1f", rating));

            // Reused holders are already in the list, so only new ones are appended.
            if (!subRatingHolders.contains(holder)) {
                subRatingHolders.add(holder);
            }
            index++;
        }
        // A fresh load matches what is stored, so the button starts in the saved state.
        setSaveButtonState(0);
    }

    public final void checkAndSaveRatingChanges() {
        d("checkAndSaveRatingChanges: %s", changed);
        // With a visible submit button saving is manual, so nothing is sent from here.
        if (saveButton.getVisibility() == View.VISIBLE) {
            return;
        }
        if (contestData == null || !changed) {
            return;
        }

        d("save rating changes");
        BelsatroRatingConfig ratingConfig = contestData.getContestConfig().getRating();
        if (ratingConfig == null || !ratingConfig.hasSubRatings()) {
            return;
        }

        submitRatings();
    }

    /**
     * Called when the sheet collapses or hides: unsaved edits are saved where saving is automatic
     * (no submit button), otherwise dropped, and the bars show the participant's votes again.
     * Nothing happens before the layout exists.
     */
    public final void resetState() {
        if (saveButton == null) {
            return;
        }
        checkAndSaveRatingChanges();
        changed = false;
        updateContent();
    }

    public final void submitRatings() {
        if(!changed || contestData == null || participant == null) {
            return;
        }
        // Each row's current bar value replaces the loaded vote for its id before the whole map is
        // sent.
        for(SubRatingHolder holder : subRatingHolders) {
            subRatingVotes.put(holder.subRatingID, holder.getVotes());
        }
        // The spinner shows until the first callback returns the button to the saved state.
        setSaveButtonState(2);
        // The sub rating map is sent with a null single vote. The second callback given to the
        // service runs checkAndSaveRatingChanges.
        BelsatroVoteService.getInstance().setRating(contestData.getKey(), participant.getKey(), null, subRatingVotes, (contest, votedParticipant, position) -> {
            setSaveButtonState(0);
        }, this::checkAndSaveRatingChanges);
        // Edits made after this point set changed again through onRatingChange.
        changed = false;
    }

    /**
     * Uses the save views found in onLayoutCreated, so it must not run before the layout exists.
     */
    public final void setSaveButtonState(@SubRatingSaveButtonState int state) {
        switch (state) {
            case 0:
                saveButton.setActivated(false);
                saveButton.setEnabled(false);
                saveSpinner.setVisibility(View.GONE);
                saveText.setVisibility(View.VISIBLE);
                saveText.setText(R.string.belsatro_saved);
                break;
            case 1:
                saveButton.setActivated(true);
                saveButton.setEnabled(true);
                saveSpinner.setVisibility(View.GONE);
                saveText.setVisibility(View.VISIBLE);
                saveText.setText(R.string.belsatro_save);
                break;
            case 2:
                saveButton.setActivated(false);
                saveButton.setEnabled(false);
                saveSpinner.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.GONE);
                saveText.setText(R.string.belsatro_saving);
                break;
        }
    }

    /**
     * Binds one inflated row to its sub rating id and converts between the bar's rating and votes
     * using the row's max votes.
     */
    public class SubRatingHolder implements BelsatroRatingBar.OnRatingChangeListener {
        final View layout;
        final String subRatingID;

        final TextView textView;
        final BelsatroRatingBar ratingBar;
        final TextView ratingPercentage;

        /**
         * Refreshed from the sub rating config on every updateContent.
         */
        int maxVotes;

        public SubRatingHolder(@NonNull View holder, String subRatingID) {
            this.layout = holder;
            this.subRatingID = subRatingID;
            this.textView = layout.findViewById(R.id.belsatro_sub_rating_row_title);
            this.ratingBar = layout.findViewById(R.id.belsatro_sub_rating_row_rating_bar);
            this.ratingPercentage = layout.findViewById(R.id.belsatro_sub_rating_row_percentage);
            ratingBar.setOnRatingChangeListener(this);
        }

        public float getRating() {
            return ratingBar.getRating();
        }

        public int getVotes() {
            // Reverses the scaling in updateContent, and the int cast truncates the result: a
            // rating of 2.5 out of a max rating of 5 with 3 max votes gives 1.5, stored as 1.
            return (int) ((getRating() / ratingBar.getMaxRating()) * maxVotes);
        }

        @Override
        public void onRatingChange(float rating) {
            // Any edit enables the save button and marks the fragment changed before the total is
            // reported.
            setSaveButtonState(1);
            changed = true;
            ratingPercentage.setText(String.format("%.1f", rating));
            if (resultListener != null) {
                // Sums the votes of every row, not just this one, so the listener gets the full
                // total.
                int sum = 0;
                for(SubRatingHolder holder : subRatingHolders) {
                    sum += holder.getVotes();
                }
                resultListener.onResult(sum);
            }
        }
    }
}
