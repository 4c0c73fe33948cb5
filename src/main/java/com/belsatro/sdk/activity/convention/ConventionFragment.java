package com.belsatro.sdk.activity.convention;

import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.web.request.FetchData;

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

    /**
     * Binds the stored convention, or the one fetched from the server when none is stored; shows
     * the error popup when there is neither.
     */
    @Override
    public void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        String key = extras.getString("intent_belsatro_key", null);

        BelsatroWorkService.getInstance().postWork(() -> {
            BelsatroConventionData stored = read(key);
            BelsatroConventionData convention = stored == null && new FetchData<>(BelsatroConventionData.class, "conventions/" + key).execute() ? read(key) : stored;

            BelsatroWorkService.runOnUiThread(() -> {
                if (getView() == null) return;
                if (convention != null) conventionView.bindConvention(convention);
                else showError(404);
            });
        });
    }

    private static BelsatroConventionData read(String key) {
        return BelsatroRealmHelper.read(realm -> {
            BelsatroConventionData c = realm.where(BelsatroConventionData.class).equalTo("key", key).findFirst();
            return c != null ? realm.copyFromRealm(c) : null;
        }).getData();
    }

    @Override
    public void onDestroyView() {
        // The view's setOnDestroy closes its Firebase connection, which exists once a convention
        // was bound.
        if (conventionView != null && conventionView.firebaseConnection != null) conventionView.setOnDestroy(null);

        super.onDestroyView();
    }

}
