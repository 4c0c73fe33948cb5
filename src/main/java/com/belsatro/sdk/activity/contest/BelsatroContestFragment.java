package com.belsatro.sdk.activity.contest;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

/**
 * Screen of the "contest" type: shows the fragment the registered contest factory makes for the
 * contest, else a BelsatroDefaultContestFragment.
 */
public class BelsatroContestFragment extends BelsatroContentFragment {

    @Override
    public int getLayout() {
        throw notYet();
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        throw notYet();
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        throw notYet();
    }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("J16 contest screen: contest factory, else BelsatroDefaultContestFragment");
    }
}
