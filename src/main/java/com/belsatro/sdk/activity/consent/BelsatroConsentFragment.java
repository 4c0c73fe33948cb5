package com.belsatro.sdk.activity.consent;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.consent.BelsatroConsentData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.web.request.FetchList;

import java.util.Collections;
import java.util.List;

/**
 * The consent screen for the "intent_belsatro_key" argument: a "primary" page and an "interest"
 * page, each present only when the consents hold that type.
 */
public class BelsatroConsentFragment extends BelsatroContentFragment {

    public boolean hasPrimary = false;
    public boolean hasInterest = false;
    public final SparseArray<BelsatroConsentPageFragment> pages = new SparseArray<>();
    /**
     * The page indicator; aligned left on the first page and right on the second.
     */
    public View pageIndicator;
    public ViewPager2 viewPager;
    /**
     * The consent definitions of the set, loaded from the server; the pages show those of their
     * type.
     */
    public List<BelsatroConsentData> consents = Collections.emptyList();

    @Override
    public final int getLayout() {
        return R.layout.belsatro_consent_fragment;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        pageIndicator = findViewById(R.id.belsatro_consent_fragment_indicator);
        viewPager = findViewById(R.id.belsatro_consent_fragment_pager);
        viewPager.setAdapter(new ConsentPagerAdapter(this, this));
        viewPager.registerOnPageChangeCallback(new ConsentPageChangeCallback(this));
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        String key = arguments == null ? null : arguments.getString("intent_belsatro_key");
        startLoadingPhase();
        workService.postWork(() -> {
            FetchList<BelsatroConsentData> request = new FetchList<>(BelsatroConsentData.class, "consents/" + key);
            List<BelsatroConsentData> loaded = request.execute() ? request.getData() : null;
            BelsatroWorkService.runOnUiThread(() -> onConsentsLoaded(loaded, request.responseCode));
        });
    }

    /**
     * A failed load shows the error popup of the response code.
     */
    public final void onConsentsLoaded(@Nullable List<BelsatroConsentData> loaded, int responseCode) {
        if (loaded == null) {
            showError(responseCode);
            return;
        }
        consents = loaded;
        for (BelsatroConsentData consent : loaded) {
            hasPrimary |= "primary".equals(consent.getType());
            hasInterest |= "interest".equals(consent.getType());
        }
        startContentPhase();
        viewPager.getAdapter().notifyDataSetChanged();
    }
}
