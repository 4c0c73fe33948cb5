/*
 * Content fragment factory that builds app-specific screens from an internal URL.
 * makeContentFragment handles only the "studio" and "special" types. It reads the internal URL
 * from the extras and picks a fragment by the URL's last path segment. For the web fragment, it
 * also writes the page to load into the same extras under "intent_url". Any other type or segment
 * yields null, and the profile fragment comes from the interface default.
 */
package com.belsatro.app.factory;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belsatro.app.fragment.web.HelsinkiCupWebFragment;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.factory.BelsatroContentFragmentFactory;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.studio.R;
import com.belsatro.studio.profile.StudioSignUpFragment;

public class AppContentFactory implements BelsatroContentFragmentFactory {

    private static final String TAG = "AppContentFactory";

    @Override
    public BelsatroContentFragment makeProfileFragment() {
        return BelsatroContentFragmentFactory.super.makeProfileFragment();
    }

    @Override
    public BelsatroContentFragment makeContentFragment(Context context, String type, Bundle extras) {
        // A null type must return early, because a switch on a null String throws a
        // NullPointerException.
        if (type == null) {
            return null;
        }

        BelsatroContentFragment fragment = null;
        switch (type) {
            case "studio":
            case "special": {
                // extras must be non-null for these types. getString returns null when the key is
                // absent, and the isEmpty check covers that case.
                String internalUrl = extras.getString("intent_internal_url");
                if (!TextUtils.isEmpty(internalUrl)) {
                    Uri uri = Uri.parse(internalUrl);
                    if (uri != null) {
                        String specialName = uri.getLastPathSegment();
                        if (!TextUtils.isEmpty(specialName)) {
                            // Example: an internal URL whose last segment is "hesacup" gets the
                            // web fragment, one ending in "profile" gets the sign-up fragment, and
                            // any other segment leaves fragment null.
                            switch (specialName) {
                                case "helsinkicup":
                                case "hesacup":
                                case "challenge": {
                                    fragment = new HelsinkiCupWebFragment();
                                    // The page address is taken from the internal URL's "url"
                                    // query parameter when present; otherwise the web-app URL from
                                    // resources is used. Either way it is written into the
                                    // caller's extras bundle.
                                    String url = BelsatroUtil.link(extras.getString("intent_internal_url")).getQueryParameterValue("url");
                                    if (!TextUtils.isEmpty(url)) {
                                        extras.putString("intent_url", url);
                                    } else {
                                        extras.putString("intent_url", BelsatroSettings.getString(R.string.hesa_cup_web_app_url));
                                    }
                                    break;
                                }
                                case "profile": {
                                    fragment = new StudioSignUpFragment();
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        // Stays null for an unmatched type, an empty internal URL or an unknown last segment.
        return fragment;
    }
}
