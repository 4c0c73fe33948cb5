/*
 * onLayoutCreated adds one player that fills the layout, and updateContent then gives it a URL
 * taken from the arguments. The player must therefore exist before the first update.
 */
package video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.video.BelsatroVideoView;
import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.service.settings.BelsatroSettings;

/**
 * The "video" content type: a full-screen player of the "intent_url" argument, or else of the
 * server's video of the key ("videos/&lt;key&gt;").
 */
public class VideoFragment extends BelsatroContentFragment {

    public BelsatroVideoView videoView;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        // The root view is cast to ViewGroup, so the layout's root must be one.
        videoView = new BelsatroVideoView(layout.getContext());
        ((ViewGroup) layout).addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        // Without arguments the player is left as it is.
        if (arguments == null) return;
        String url = arguments.getString("intent_url");
        String key = arguments.getString("intent_belsatro_key");
        // An explicit URL wins, and the key is used only when the URL is empty: a key "k" gives
        // the API base URL followed by "videos/k".
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            url = BelsatroSettings.getString(R.string.belsatro_api_url) + "videos/" + key;
        }
        // When both the URL and the key are empty, nothing is set.
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoData(new BelsatroVideoData(url));
        }
    }
}
