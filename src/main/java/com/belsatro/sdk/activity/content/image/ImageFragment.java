package com.belsatro.sdk.activity.content.image;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

/**
 * The "image" content type: one image on its own page.
 */
public class ImageFragment extends BelsatroContentFragment {

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        throw new UnsupportedOperationException("Issue 9: image content type");
    }
}
