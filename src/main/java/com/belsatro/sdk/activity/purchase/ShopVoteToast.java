/*
 * Shows a gold image toast after a vote purchase when a participant's paid vote count has risen.
 * The constructor stores the participant's current votes in a ParticipantVoteTracker as a
 * baseline. showVoteToast later re-reads the votes from Realm and, if the count went up, shows a
 * pluralized message with the participant title and the number of new votes. forKey builds a toast
 * from a participant key, or returns null when Realm has no such participant.
 */
package com.belsatro.sdk.activity.purchase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.contest.BelsatroMyVotes;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.toast.ImageToast;

public final class ShopVoteToast {

    public final ParticipantVoteTracker voteState;
    public final BelsatroParticipantData participant;

    public ShopVoteToast(BelsatroParticipantData participant) {
        // This snapshot is the baseline, so the toast must be created before the new votes are
        // stored.
        BelsatroMyVotes myVotes = participant.getVoteCountData().getMyVotes();
        voteState = new ParticipantVoteTracker(participant.getKey(), myVotes);
        this.participant = participant;
    }

    public void showVoteToast() {
        if (voteState == null || participant == null) return;

        // Forces a fresh read over any cached value, so each call compares the baseline with
        // current storage.
        voteState.cachedVotes = ParticipantVoteTracker.readMyVotes(voteState.participantKey);

        if (!voteState.hasNewPaidVotes()) return;

        Context context = BelsatroSettings.getContext();
        Resources res = context.getResources();

        ImageToast msg = ImageToast.make(context)
                .setBackgroundColor(res.getColor(R.color.belsatro_gold))
                .setTextColor(Color.WHITE)
                .setImage(participant.getImageChooser());

        int numberOfVotes = voteState.newPaidVoteCount();

        // The flag form of Html.fromHtml exists only from API 24, so older versions use the
        // one-argument form. The title fills the first format argument and the count the second;
        // the count also selects the plural form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            msg.setText(Html.fromHtml(String.format(res.getQuantityText(
                            R.plurals.belsatro_plural_after_shop_vote_message, numberOfVotes).toString(),
                    participant.getTitle(), numberOfVotes), Html.FROM_HTML_MODE_COMPACT));
        } else {
            msg.setText(Html.fromHtml(String.format(res.getQuantityText(
                            R.plurals.belsatro_plural_after_shop_vote_message, numberOfVotes).toString(),
                    participant.getTitle(), numberOfVotes)));
        }

        msg.show();
    }

    //static

    public static ShopVoteToast forKey(String participantKey) {
        // A synchronous Realm read. When no participant is found, this method returns null instead
        // of a toast.
        BelsatroParticipantData participant = (BelsatroParticipantData) BelsatroRealmHelper.read(realm -> {
            return BelsatroParticipantData.getContestParticipant(realm, participantKey);
        }).getData();

        return participant == null ? null : new ShopVoteToast(participant);
    }

}
