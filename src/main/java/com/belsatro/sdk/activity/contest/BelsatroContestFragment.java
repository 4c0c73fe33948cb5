/*
 * Builds the contest screen once, in two thread hops. The first update prepares the child
 * arguments on the UI thread. A worker thread fetches the contest, but only when a contest factory
 * is registered. Back on the UI thread the chosen fragment replaces the content of this screen's
 * root view, whose id is set in onLayoutCreated.
 */
package com.belsatro.sdk.activity.contest;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.factory.BelsatroContestFactory;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.web.request.FetchData;

/**
 * Screen of the "contest" type: shows the fragment the registered contest factory makes for the
 * contest (fetched first), else a BelsatroDefaultContestFragment, with the key as "intent_contest_key".
 */
public class BelsatroContestFragment extends BelsatroContentFragment {

    /**
     * An id is generated for each instance and given to the root layout, so the child fragment has
     * a container to go into.
     */
    private final int containerId = View.generateViewId();
    private boolean shown;

    @Override
    public int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        view.setId(containerId);
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        // Only the first update builds the child; without this flag each later update would fetch
        // again and replace the child.
        if (shown) return;
        shown = true;
        Bundle contestArguments = new Bundle(arguments);
        String key = arguments.getString("intent_belsatro_key");
        contestArguments.putString("intent_contest_key", key);
        BelsatroContestFactory factory = BelsatroSettings.factory().getContestFactory();
        BelsatroWorkService.getInstance().postWork(() -> {
            FetchData<BelsatroContestData> request = new FetchData<>(BelsatroContestData.class, "contests/" + key);
            // Without a factory no request is made; a failed fetch gives null, and the factory is
            // still asked with that null.
            BelsatroContestData contest = factory != null && request.execute() ? request.getData() : null;
            BelsatroWorkService.runOnUiThread(() -> {
                Fragment fragment = factory != null ? factory.makeContestFragment(contest) : null;
                fragment = fragment != null ? fragment : new BelsatroDefaultContestFragment();
                // Arguments the factory already set on its fragment are kept; only a fragment
                // without arguments gets the contest arguments.
                if (fragment.getArguments() == null) fragment.setArguments(contestArguments);
                replaceFragment(containerId, fragment, false);
            });
        });
    }
}
