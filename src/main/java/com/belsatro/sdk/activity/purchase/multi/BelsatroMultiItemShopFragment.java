package com.belsatro.sdk.activity.purchase.multi;

import android.os.Bundle;

import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.purchase.ShopFormatter;
import com.belsatro.sdk.activity.purchase.ShopVoteToast;
import com.belsatro.sdk.activity.purchase.single.BelsatroSingleItemShopFragment;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopPackage;
import com.belsatro.sdk.service.web.request.FetchData;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;

import java.util.List;

import io.realm.Realm;

/**
 * Default shop page for shop type "vote": every vote package of the shop for the participant of
 * intent_participant_key in the contest of intent_contest_key. The contest and the participant are
 * fetched first, so the texts name them and the vote toast (ShopVoteToast) has the votes at
 * opening; after a paid purchase the participant is fetched again and the toast shown.
 */
public class BelsatroMultiItemShopFragment extends BelsatroSingleItemShopFragment {

    public ShopVoteToast voteToast;
    public boolean participantLoaded;

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        if (participantLoaded) {
            super.updateContent(activity, extras);
            return;
        }
        FetchData<BelsatroContestData> contest = new FetchData<>(BelsatroContestData.class, "contests/" + extras.getString("intent_contest_key"));
        contest.onAfterRequestListener = success -> fetchParticipant(null, () -> {
            participantLoaded = true;
            voteToast = ShopVoteToast.forKey(extras.getString("intent_participant_key"));
            updateContent();
        });
        contest.runRequest();
    }

    /**
     * Fetches the contest's participants page by page until the participant is stored, then runs
     * next.
     */
    public void fetchParticipant(String continuationKey, Runnable next) {
        Bundle extras = getArguments();
        FetchContestParticipants request = new FetchContestParticipants(extras.getString("intent_contest_key"),
                FetchContestParticipants.ParticipantOrder.RUNNING_NUMBER, continuationKey);
        request.onAfterRequestListener = success -> {
            if (success && request.getNextPageKey() != null && readParticipant() == null) {
                fetchParticipant(request.getNextPageKey(), next);
            } else if (isAdded()) {
                next.run();
            }
        };
        request.runRequest();
    }

    @Override
    public List<BelsatroShopPackage> packages() {
        return shopData.getPackages();
    }

    /** A formatter that also knows the stored contest and participant. */
    @Override
    public ShopFormatter formatter(BelsatroShopPackage pack) {
        ShopFormatter formatter = super.formatter(pack);
        formatter.participant = readParticipant();
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroContestData contest = realm.where(BelsatroContestData.class).equalTo("key", getArguments().getString("intent_contest_key")).findFirst();
            formatter.contest = contest == null ? null : realm.copyFromRealm(contest);
        }
        return formatter;
    }

    @Override
    public void onPurchase(BelsatroPurchaseData purchase) {
        if (purchase != null && "paid".equals(purchase.getStatus()) && voteToast != null) {
            fetchParticipant(null, voteToast::showVoteToast);
        }
    }

    public BelsatroParticipantData readParticipant() {
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroParticipantData participant = BelsatroParticipantData.getContestParticipant(realm, getArguments().getString("intent_participant_key"));
            return participant == null ? null : realm.copyFromRealm(participant);
        }
    }

}
