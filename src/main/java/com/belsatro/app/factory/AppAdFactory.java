package com.belsatro.app.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belsatro.sdk.activity.content.factory.BelsatroAdFactory;
import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.db.realm.model.ad.AdData;
import com.belsatro.sdk.service.log.QLog;

/**
 * AppAdFactory
 * <p>
 * Factory for custom ad views by placement
 *
 */
public class AppAdFactory implements BelsatroAdFactory {

    private static final String TAG = "AppAdFactory";

    /**
     * Creates custom ad view for ad data with type "custom".
     * No placement has a custom view, so this always returns null.
     */
    private View makeCustomAdView(AdData adData, Context context) {
        String placement = adData.getPlacement();
        // A null or empty placement must return here. A string switch on null throws a
        // NullPointerException.
        if (TextUtils.isEmpty(placement)) {
            return null;
        }

        View v = null;
        switch (placement) {
            case "top": {
                break;
            }
            case "bottom": {
                break;
            }
            case "over": {
                break;
            }
        }
        return v;
    }

    @Override
    public View makeAdView(AdData adData, Context context) {
        // Only type "custom" reaches the placement switch. Every other type gets null.
        if ("custom".equals(adData.getType())) {
            return makeCustomAdView(adData, context);
        }
        return null;
    }

    @Override
    public void updateAdView(View adView, AdData adData, int adPosition) {
        // Logs on every call and leaves the view unchanged.
        QLog.d(TAG, "adView did not match any pre-defined ad view type");
    }

    @Override
    public VideoAdConfig createVideoAdConfig(BelsatroVideoData videoData) {
        // No video ad config is returned for any video.
        return null;
    }
}
