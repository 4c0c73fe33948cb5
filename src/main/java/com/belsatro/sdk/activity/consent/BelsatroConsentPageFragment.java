package com.belsatro.sdk.activity.consent;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

/**
 * One page of the consent screen: the consents of the "consent_type" argument ("primary" or "interest") for the "intent_belsatro_key" argument.
 */
public class BelsatroConsentPageFragment extends BelsatroContentFragment {

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        throw new UnsupportedOperationException("J6 consent page");
    }
}
