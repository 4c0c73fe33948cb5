/*
 * Shows a single image full screen. onLayoutCreated adds a black, fit-centred ImageView that fills
 * the plain content layout. updateContent then picks the source from the arguments and loads it
 * through ImageChooser into that view, so the layout must be created before the first update.
 */
package com.belsatro.sdk.activity.content.image;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.service.image.ImageChooser;

/**
 * The "image" content type: one image on its own page, the "intent_url" argument or else the
 * server's image of the key ("images/&lt;key&gt;").
 */
public class ImageFragment extends BelsatroContentFragment {

    public ImageView imageView;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(layout.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        ((ViewGroup) layout).addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        // Without arguments nothing is loaded and the view stays black.
        if (arguments == null) return;
        String url = arguments.getString("intent_url");
        String key = arguments.getString("intent_belsatro_key");
        // A URL wins over the key: with no URL and key "42" the source becomes "images/42"; with
        // neither, the empty or null URL is passed on unchanged.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            // Relative: the image service resolves it against the server's address.
            url = "images/" + key;
        }
        new ImageChooser(url).to(imageView);
    }
}
