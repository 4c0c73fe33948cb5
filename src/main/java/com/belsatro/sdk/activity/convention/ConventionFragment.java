package com.belsatro.sdk.activity.convention;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;

/**
 * Content type "convention": shows the convention of the key ("intent_belsatro_key") in a
 * BelsatroConventionView.
 */
public class ConventionFragment extends BelsatroContentFragment {

    public BelsatroConventionView conventionView;

    @Override
    public int getLayout() {
        return R.layout.belsatro_convention_fragment;
    }

    @Override
    public void onLayoutCreated(View view, Bundle savedInstanceState) {
        conventionView = view.findViewById(R.id.belsatro_convention_fragment_view);
    }

    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        String key = extras.getString("intent_belsatro_key", null);

        BelsatroConventionData convention = (BelsatroConventionData) BelsatroRealmHelper.read(realm -> {
            BelsatroConventionData c = realm.where(BelsatroConventionData.class).equalTo("key", key).findFirst();
            return c != null ? realm.copyFromRealm(c) : null;
        }).getData();

        if (convention == null) throw new UnsupportedOperationException("J31 fetch convention " + key);

        conventionView.bindConvention(convention);
    }

    @Override
    public void onDestroyView() {
        // The view's setOnDestroy closes its Firebase connection, which exists once a convention
        // was bound.
        if (conventionView != null && conventionView.firebaseConnection != null) conventionView.setOnDestroy(null);

        super.onDestroyView();
    }

}
