/*
 * Each page reads the consents from its parent BelsatroConsentFragment, so that parent must have
 * loaded them before the page binds. The OK handler turns the checkbox rows back into answer
 * records and a request body, then either moves the parent's pager on or finishes the parent.
 */
package com.belsatro.sdk.activity.consent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.consent.BelsatroConsentData;
import com.belsatro.sdk.db.realm.model.consent.BelsatroUserConsentData;
import com.belsatro.sdk.service.web.BelsatroWebRequest;
import com.belsatro.sdk.util.CTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the consent screen: the consents of the "consent_type" argument ("primary" or
 * "interest") of the set "intent_belsatro_key", as checkbox rows. OK saves every row's answer
 * (Realm and server), then shows the interest page after the primary one, or closes.
 */
public class BelsatroConsentPageFragment extends BelsatroContentFragment {

    public ViewGroup rows;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_consent_page_fragment;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        rows = findViewById(R.id.belsatro_consent_page_rows);
        findViewById(R.id.belsatro_consent_page_ok_button).setOnClickListener(onOkClick);
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        String type = arguments == null ? null : arguments.getString("consent_type");
        // The rows are cleared first, so calling updateContent again rebuilds the rows instead of
        // appending duplicates.
        rows.removeAllViews();
        for (BelsatroConsentData consent : consentFragment().consents) {
            if (CTextUtils.isSame(consent.getType(), type)) {
                BelsatroConsentCheckboxView row = new BelsatroConsentCheckboxView(activity);
                row.setConsent(consent);
                rows.addView(row);
            }
        }
    }

    @Override
    public void onOkClick() {
        List<BelsatroUserConsentData> answers = new ArrayList<>();
        Map<String, Boolean> body = new HashMap<>();
        // Each row yields both a Realm record and a body entry keyed by consent key. If two rows
        // share a key, the body keeps the last row's answer.
        for (int i = 0; i < rows.getChildCount(); i++) {
            BelsatroConsentCheckboxView row = (BelsatroConsentCheckboxView) rows.getChildAt(i);
            BelsatroUserConsentData answer = new BelsatroUserConsentData();
            answer.setConsentKey(row.getConsentData().getKey());
            answer.setConsent(row.isChecked());
            answers.add(answer);
            body.put(row.getConsentData().getKey(), row.isChecked());
        }
        // Neither the asynchronous Realm write nor the PUT is awaited or checked here, so the page
        // moves on or closes while both may still be running.
        BelsatroRealmHelper.transaction(realm -> realm.copyToRealmOrUpdate(answers)).runTransactionAsync();
        BelsatroWebRequest request = new BelsatroWebRequest("PUT", "consents/" + requireArguments().getString("intent_belsatro_key") + "/answers");
        request.body = body;
        request.runRequest();

        BelsatroConsentFragment consentFragment = consentFragment();
        // Only a primary page moves on, to position 1, which holds the interest page when both
        // types exist. An interest page, or a primary page with no interest consents, closes the
        // consent screen.
        if ("primary".equals(requireArguments().getString("consent_type")) && consentFragment.hasInterest) {
            consentFragment.viewPager.setCurrentItem(1);
        } else {
            consentFragment.finish();
        }
    }

    /**
     * requireParentFragment throws when there is no parent fragment, and the cast throws when the
     * parent is not a BelsatroConsentFragment.
     */
    public final BelsatroConsentFragment consentFragment() {
        return (BelsatroConsentFragment) requireParentFragment();
    }
}
