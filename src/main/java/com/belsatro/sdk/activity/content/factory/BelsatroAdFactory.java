package com.belsatro.sdk.activity.content.factory;

import android.content.Context;
import android.view.View;

import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.db.realm.model.ad.AdData;

/**
 * The app's own ad views and video ads.
 */
public interface BelsatroAdFactory {

    /**
     * Settings of an ad shown with a video.
     */
    final class VideoAdConfig {
    }

    View makeAdView(AdData adData, Context context);

    void updateAdView(View adView, AdData adData, int adPosition);

    VideoAdConfig createVideoAdConfig(BelsatroVideoData videoData);
}
