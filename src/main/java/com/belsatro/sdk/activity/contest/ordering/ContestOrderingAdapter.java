/*
 * Shows contest participants as rows the user ranks by dragging, with a header row between the
 * ranked rows and the unranked ones. setContest must run first: it sorts the participants, adds
 * them, inserts the header before the first one the user gave no votes, and sets the shared
 * headerPosition, orderingData, headerView, headerText and contestKey. While a row is dragged,
 * onItemMove finds the header again and relabels the two rows that swapped, and clearView rebinds
 * every row once layout is idle. saveVotes then gives each row above the header the vote count of
 * the ordering position at the same index and zero to the rest. It sends the changed counts to the
 * vote service, logs one analytics event and writes the vote data to Realm in the background.
 */
package com.belsatro.sdk.activity.contest.ordering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestOrderingData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestOrderingPositionData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroMyVotes;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.VoteCountData;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.analytics.BelsatroAnalytic;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.adapter.AdapterItem;
import com.belsatro.sdk.util.adapter.AdvancedDragAndDropAdapter;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContestOrderingAdapter extends AdvancedDragAndDropAdapter {

    public ContestOrderingAdapter(Activity activity) {
        super(activity);
        // Declares that an item's id stays the same while the item exists, so RecyclerView can
        // keep views matched to rows across the full rebinds done by refreshWhenIdle.
        setHasStableIds(true);
    }

    /**
     * Fixed row height in pixels, read once per adapter; onBindRowHolder uses it with the image
     * ratio to size each participant image.
     */
    public final int participantRowHeight;

    {
        participantRowHeight = BelsatroSettings.getDimensionPixelSize(R.dimen.belsatro_ordering_participant_row_height);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Only the two swapped holders were relabelled during the drag, so every row is rebound
        // once the drag ends.
        refreshWhenIdle(recyclerView);
    }

    @Override
    public boolean isDragAllowed(RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof ParticipantOrderingVH)) {
            return false;
        }

        if (orderingData == null) {
            return false;
        }

        RealmList<BelsatroContestOrderingPositionData> positions = orderingData.getPositions();
        // True while there are more ordering positions than rows above the header, that is, some
        // positions are still empty. With 3 positions and the header at index 2, any participant
        // row can be dragged; with the header at 3, only rows 0 to 2 can, so rows below cannot be
        // pulled into a full ranking.
        boolean positionHasVotes = (positions == null ? 0 : positions.size()) > headerPosition;

        boolean itemIsAboveHeader = !positionHasVotes && viewHolder.getAbsoluteAdapterPosition() <= headerPosition;
        boolean isDragAllowed = positionHasVotes || itemIsAboveHeader;
        if (isDragAllowed) {
            ParticipantOrderingVH voteHolder = (ParticipantOrderingVH) viewHolder;
            // The divider is hidden before the drag starts so it does not move along with the
            // lifted row.
            voteHolder.bottomDivider.setVisibility(View.GONE);
        }
        return isDragAllowed;
    }

    @Override
    public void onBindRowHolder(RecyclerView.ViewHolder viewHolder, int adapterPosition, Object object) {
        onBindRowHolder((ParticipantOrderingVH) viewHolder, adapterPosition, (BelsatroParticipantData) object);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches the row itself; the parent
        // only supplies layout params.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.belsatro_contest_ordering_participant_row, parent, false);
        return new ParticipantOrderingVH(itemView);

    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        super.onItemMove(source, target, fromPosition, toPosition);

        // headerPosition is reset to 0 and found again by scanning, because super.onItemMove may
        // have moved rows across the header. If no header or loading item is found it stays 0.
        int oldHeaderPosition = headerPosition;
        headerPosition = 0;

        for (int i = 0; i < getItemCount(); i++) {
            AdapterItem adapterItem = getAdapterItem(i);
            if (adapterItem != null && (
                    adapterItem.getTypeID() == AdapterItem.TYPE_HEADER ||
                            adapterItem.getTypeID() == AdapterItem.TYPE_LOADING)
            ) {
                headerPosition = i;
                break;
            }
        }

        int itemCount = getItemCount();
        QLog.d("ContestOrderingAdapter", "headerPosition[%s] fromPosition[%s] toPosition[%s]", headerPosition, fromPosition, toPosition);

        if (source instanceof ParticipantOrderingVH) {
            ParticipantOrderingVH voteVH = (ParticipantOrderingVH) source;
            // The dragged row now sits at toPosition and the displaced row at fromPosition; each
            // is relabelled for its new index so the ranks shown are right before the full rebind
            // in clearView.
            voteVH.updateOrderData(toPosition, itemCount, headerPosition, orderingData, true, false, null);
        }
        if (target instanceof ParticipantOrderingVH) {
            ParticipantOrderingVH voteVH = (ParticipantOrderingVH) target;
            voteVH.updateOrderData(fromPosition, itemCount, headerPosition, orderingData, true, null, null);
        }

        // Parsed as (moved and now 0) or (was 0): the text is toggled only when the header reaches
        // or leaves the top. For example, old 0 and new 1 hides it, and old 2 and new 0 shows it.
        if (oldHeaderPosition != headerPosition && headerPosition == 0 || oldHeaderPosition == 0) {
            // Needs headerText, which setContest creates.
            headerText.setVisibility(headerPosition == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ParticipantOrderingVH) {
            ParticipantOrderingVH voteHolder = (ParticipantOrderingVH) viewHolder;
            voteHolder.bottomDivider.setVisibility(View.GONE);
        }
    }

    public void onBindRowHolder(final ParticipantOrderingVH holder, int adapterPosition, BelsatroParticipantData data) {
        // A null item only blanks the title and background and returns before any listeners or
        // order data are set.
        if (data == null) {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.title.setText("");
            return;
        }

        BelsatroUtil.text(holder.title)
                .html(data.getTitle());
        String description = data.getDescription();
        BelsatroUtil.text(holder.description)
                .html(description)
                .setVisibility(CTextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        // Pressing the handle starts the drag at once, without a long press. Returning false lets
        // the touch continue to other handlers.
        holder.dragHandle.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDrag(holder);
            }
            return false;
        });

        holder.resultCard.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDrag(holder);
            }
            return false;
        });

        BelsatroImageData imageData = data.getImage();
        // The image width is computed from its ratio at the fixed row height; when there is no
        // image data the view keeps its previous size.
        if(imageData != null) {
            BelsatroUtil.image(holder.image)
                    .setupViewWidth(imageData.getRatio(), participantRowHeight, null);
        }

        data.getImageChooser().to(holder.image);
        holder.playIcon.setVisibility(data.getVideo() == null ? View.GONE : View.VISIBLE);

        // With an article key the row opens that article. Without one it opens the participant
        // itself, unless the setting requires an article. Otherwise the listener is cleared so a
        // recycled row does not keep an old click target.
        String articleKey = data.getArticleKey();
        if (!CTextUtils.isEmpty(articleKey)) {
            holder.touchView.setOnClickListener(new OnBelsatroContentClick()
                    .setTarget("article")
                    .setArticleKey(articleKey)
            );
        } else if (!BelsatroSettings.getBoolean(R.bool.belsatro_ordering_article_required)) {
            holder.touchView.setOnClickListener(new OnBelsatroContentClick().setData(data));
        } else {
            holder.touchView.setOnClickListener(null);
        }


        // The drag handle is hidden only for rows below the header once all ordering positions are filled
        boolean showDragHandle = adapterPosition < headerPosition || headerPosition < (
                orderingData == null || orderingData.getPositions() == null ? 0 : orderingData.getPositions().size());

        holder.updateOrderData(
                adapterPosition,
                getItemCount(),
                headerPosition,
                orderingData,
                false,
                null,
                showDragHandle ? View.VISIBLE : View.GONE
        );
    }



    public void refreshWhenIdle(RecyclerView recyclerView) {
        BelsatroWorkService.runOnUiThreadWithBackOff(() -> {
            // notifyDataSetChanged is not allowed while RecyclerView computes layout, so the task
            // returns false and does nothing until layout is done, then refreshes and returns
            // true.
            if (recyclerView.isComputingLayout()) return false;
            notifyDataSetChanged();
            return true;
        }, 100);
    }


    public void saveVotesAsync(final BelsatroResultListener listener) {
        // Runs on the UI thread, which alone moves the rows; the votes and the store are written in
        // the background by saveVotes itself.
        BelsatroWorkService.runOnUiThread(() -> {
            saveVotes(listener);
        });
    }

    public void setContest(final BelsatroContestData contest, List<BelsatroParticipantData> participants) {
        // Sorts the caller's list in place, by the user's own total votes from high to low, with
        // ties going to the higher running number. Votes 3, 3, 0 with running numbers 1, 2, 7 give
        // the order 2, 1, 7.
        Collections.sort(participants, (a, b) -> {
                    final VoteCountData mc = a.getVoteCountData();
                    int compare = Integer.compare(b.getVoteCountData().getMyVotes().getTotalCount(), mc.getMyVotes().getTotalCount());
                    if (compare == 0) {
                        compare = Integer.compare(b.getRunningNumber(), a.getRunningNumber());
                    }
                    return compare;
                }
        );

        contestKey = contest.getKey();
        orderingData = contest.getContestConfig().getOrdering();


        // The header is built only once; later calls reuse it, so the position count in its text
        // comes from the first contest set.
        if (headerView == null) {
            Context context = weakActivity.get();
            // The activity is held weakly; once it is gone the settings context is used to
            // inflate.
            if (context == null) context = BelsatroSettings.getContext();
            headerView = LayoutInflater.from(context).inflate(R.layout.belsatro_contest_ordering_header, null, false);
            headerText = headerView.findViewById(R.id.belsatro_ordering_header_text);

            final int positionCount;
            if (orderingData != null) {
                positionCount = orderingData.getPositions().size();
            } else {
                positionCount = 0;
            }
            headerText.setText(BelsatroSettings.getString(R.string.belsatro_ordering_contest_header_text,
                    positionCount)
            );

            headerText.setVisibility(headerPosition == 0 ? View.VISIBLE : View.GONE);
        }
        // The header goes before the first participant with zero votes. For example, votes 5, 3,
        // 0, 0 put it at index 2. If every participant has votes it goes after the last one, and
        // for an empty list at 0.
        Integer newHeaderPosition = null;
        int position = 0;
        for (BelsatroParticipantData item : participants) {
            int votes = item.getVoteCountData().getMyVotes().getTotalCount();
            if (newHeaderPosition == null && votes == 0) newHeaderPosition = position;
            // Each row is added under the participant's key.
            add(item.getKey(), item);
            position++;
        }
        if (newHeaderPosition == null) newHeaderPosition = position;
        // The rows come back in vote order on every load, so the header index follows them and
        // stays where the header view is inserted.
        headerPosition = newHeaderPosition;
        addHeader(newHeaderPosition, headerView);


        String boldFont = BelsatroSettings.getString(R.string.belsatro_app_font_key_bold);
        int backgroundColor = Color.WHITE;
        if (orderingData != null) {
            BelsatroStyle style = orderingData.getPositionStyle();
            if (style != null) {
                String hexColor = style.getPrimaryColor();
                if (!CTextUtils.isEmpty(hexColor)) {
                    // The header background is the primary colour of the ordering position style
                    // when one is given, otherwise white; the text colour is picked to contrast
                    // with it.
                    backgroundColor = BelsatroUtil.color().hexToColor(hexColor);
                }
            }
        }
        int fontColor = BelsatroUtil.color().getContrastColor(backgroundColor);
        BelsatroUtil.text(headerText).setFont(boldFont);

        headerText.setTextColor(fontColor);
        headerView.setBackgroundColor(backgroundColor);
        // The header text shows only when the header is first, that is, when no participant has
        // any of the user's votes.
        headerText.setVisibility(headerPosition == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adapter index of the header row; the rows before it are the ranked ones.
     */
    public int headerPosition = 0;
    /**
     * Ordering config of the current contest; when null, saveVotes treats it as having no
     * positions and gives every row zero votes.
     */
    public BelsatroContestOrderingData orderingData;
    public View headerView;
    public TextView headerText;

    public void saveVotes(final BelsatroResultListener listener) {
        final List<BelsatroParticipantData> updateParticipants = new ArrayList<>();

        // numberOfChanges counts the rows whose stored total differs from the new count; top
        // counts the rows that received a position.
        int numberOfChanges = 0, top = 0;

        //Update voteCount data, and collect items for copy to Realm
        RealmList<BelsatroContestOrderingPositionData> positions = orderingData != null ? orderingData.getPositions() : new RealmList<>();

        for (int position = 0; position < getRealItemCount(); position++) {
            BelsatroParticipantData participant = (BelsatroParticipantData) getItem(position);
            // Indices with no participant item are skipped and not saved.
            if (participant == null) continue;

            VoteCountData vc = participant.getVoteCountData();
            int contestOrder = 0;
            BelsatroContestOrderingPositionData orderPosition = null;

            BelsatroMyVotes myVotes = vc.getMyVotes();
            // A row gets position votes only if it is above the header and a position exists at
            // its index. With position votes 5, 3, 1 and the header at 2, rows 0 and 1 get 5 and 3
            // and every later row gets 0.
            if (headerPosition > position && positions.size() > position) {
                orderPosition = positions.get(position);
                if (orderPosition != null) {
                    contestOrder = orderPosition.getVotes();
                    top++;
                }
            }

            // Only changed counts are sent to the vote service; unchanged rows are still written
            // to the store below.
            if(myVotes.getTotalCount() != contestOrder) {
                QLog.d("ContestOrderingAdapter", "Save p[%s] v[%s / %s]", participant.getTitle(),
                        myVotes.getTotalCount(), contestOrder
                );
                numberOfChanges++;
                BelsatroVoteService.getInstance().setMultiVote("voteonly", participant.getContestKey(), participant.getKey(), contestOrder, null, null, null, true);
            }

            // Free and total counts are both set to the new count in memory, so the next
            // setContest sorts by the saved ranking.
            myVotes.setFreeCount(contestOrder);
            myVotes.setTotalCount(contestOrder);
            vc.setMyVotes(myVotes);
            participant.setVoteCountData(vc);
            updateParticipants.add(participant);
        }

        if (numberOfChanges > 0) {
            BelsatroAnalytic.event("ordering")
                    .addData("key", contestKey)
                    .addData("change_count", numberOfChanges)
                    .addData("top_count", top)
                    .log();
        }

        //Copy all used participant items for saving
        BelsatroRealmHelper.transaction((realm) -> {
                    for (BelsatroParticipantData p : updateParticipants) {
                        VoteCountData vc = p.getVoteCountData();
                        // VoteCountData objects not yet managed by Realm are copied in first, so
                        // the nested MyVotes is attached to a managed object.
                        if (!vc.isManaged()) vc = realm.copyToRealmOrUpdate(vc);


                        BelsatroMyVotes mv = realm.copyToRealm(vc.getMyVotes());
                        vc.setMyVotes(mv);
                        realm.copyToRealmOrUpdate(vc);
                    }
                }
        ).onAfterTransaction((success) -> {
            // The listener, if any, gets the transaction's success flag after the asynchronous
            // write ends.
            if (listener != null) listener.onResult(success);
        }).runTransactionAsync();

    }


    /**
     * Key of the contest set by setContest; saveVotes sends it with the analytics event.
     */
    public String contestKey;
}
