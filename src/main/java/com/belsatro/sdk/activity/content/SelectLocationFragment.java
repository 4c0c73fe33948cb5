/*
 * Lets the user pick a city and saves it to the stored profile. onLayoutCreated wires the city
 * search view, OK button and error text, and must run before updateContent or onOkClick, which use
 * those views. On OK, a selected city is written to the profile in an asynchronous database
 * transaction, after which the profile is sent to the server and the screen goes back. With no
 * selection, a generic error is shown, which onCitySelected hides again once a city is picked.
 */
package com.belsatro.sdk.activity.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.location.BelsatroCityLocationData;
import com.belsatro.sdk.db.realm.model.user.BelsatroMyProfile;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.location.CitySearchView;

public class SelectLocationFragment extends BelsatroContentFragment {

    public CitySearchView citySearchView;
    public TextView errorText;
    @Override
    public final int getLayout() {
        return R.layout.belsatro_select_location_popup;
    }

    @Override
    public final void onLayoutCreated(View layout, Bundle savedInstanceState) {
        citySearchView = layout.findViewById(R.id.select_location_location_select_view);
        // Picking a city only clears the error; saving waits for the OK button.
        citySearchView.setSelectCityListener(this::onCitySelected);

        // ok button click
        Button ok =  layout.findViewById(R.id.popup_bottom_control_ok);
        ok.setOnClickListener(onOkClick);

        errorText = layout.findViewById(R.id.select_location_error_text);
    }

    @Override
    public final void onOkClick() {
        super.onOkClick();

        BelsatroCityLocationData cityData = citySearchView.getSelectedCity();
        if (cityData != null) {
            BelsatroRealmHelper.transaction(realm -> {
                BelsatroMyProfile myProfile = BelsatroSettings.user().getMyProfile(realm);
                // Writes only when the profile exists and its city is missing or has another uuid,
                // so choosing the same city again skips the write.
                if (myProfile != null && (myProfile.getCity() == null || !myProfile.getCity().getUuid().equals(cityData.getUuid()))) {
                    myProfile.setCity(realm.copyToRealmOrUpdate(cityData));

                    BelsatroSettings.user().updateMyProfile(myProfile);

                    realm.copyToRealmOrUpdate(myProfile);
                }
            }).onSuccess(() -> {
                // Server sync and going back run only from the success callback, after the
                // asynchronous write completes.
                BelsatroSettings.user().updateProfileToServer();
                pressBack();
            }).runTransactionAsync();
        } else {

            String errorMessage = BelsatroSettings.getString(R.string.belsatro_generic_error);
            // An empty error string hides the text instead of showing a blank line.
            BelsatroUtil.text(errorText)
                    .html(errorMessage)
                    .setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, Bundle arguments) {
        // Posted on the search view with a delay, so the keyboard opens 200 ms after the content
        // update rather than at once.
        citySearchView.postDelayed(() -> BelsatroUtil.text().openKeyboard(activity), 200);
    }

    public final void onCitySelected(@Nullable BelsatroCityLocationData cityLocation) {
        // A null selection leaves any error already shown in place.
        if (cityLocation != null) {
            // a city was picked, so clear the error
            String errorMessage = null;

            // Passing null makes TextUtils.isEmpty true, which sets the error text to GONE.
            BelsatroUtil.text(errorText)
                    .html(errorMessage)
                    .setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
        }
    }
}
