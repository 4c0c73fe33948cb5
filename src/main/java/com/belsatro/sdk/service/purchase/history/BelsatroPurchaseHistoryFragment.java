/*
 * Shows the purchases stored in Realm for the contest key given in the arguments, one text row per
 * purchase with its package key and status, then fetches purchases in the background and redraws
 * when that fetch returns true. onLayoutCreated must run before updateContent, because show fills
 * the list that onLayoutCreated builds.
 */
package com.belsatro.sdk.service.purchase.history;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.view.contest.ContestDataLoader;

import io.realm.Realm;

/**
 * Screen of the "pending_purchase" type: the user's purchases for the contest of the key, each with
 * its package and status (the stored ones, then the server's).
 */
public class BelsatroPurchaseHistoryFragment extends BelsatroContentFragment {

    private LinearLayout list;

    @Override
    public int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        // The list is built in code and added to the plain layout's root, so that root must be a
        // ViewGroup or the cast fails.
        list = new LinearLayout(view.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The padding is twice margin_half, on all four sides.
        int padding = BelsatroSettings.getDimensionPixelSize(R.dimen.margin_half) * 2;
        list.setPadding(padding, padding, padding, padding);
        ((ViewGroup) view).addView(list);
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        String contestKey = arguments.getString("intent_belsatro_key");
        // Drawing from stored data first keeps the screen filled while the fetch runs.
        show(contestKey);
        BelsatroWorkService.getInstance().postWork(() -> {
            // The fetch runs on the work service, but views may only change on the UI thread, so
            // the redraw is posted there, and only when the fetch returns true.
            if (ContestDataLoader.fetchPurchases(contestKey)) BelsatroWorkService.runOnUiThread(() -> show(contestKey));
        });
    }

    private void show(String contestKey) {
        // Clearing first keeps a redraw from adding each row a second time; with no stored
        // purchase the list stays empty.
        list.removeAllViews();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (BelsatroPurchaseData purchase : realm.where(BelsatroPurchaseData.class).equalTo("key", contestKey).findAll()) {
                TextView row = new TextView(list.getContext());
                row.setTextSize(16);
                // The row text is read while the Realm is still open, since the try block closes
                // it afterwards.
                row.setText(BelsatroSettings.getString(R.string.belsatro_purchase_row, purchase.getPackageKey(), purchase.getStatus()));
                list.addView(row);
            }
        }
    }
}
