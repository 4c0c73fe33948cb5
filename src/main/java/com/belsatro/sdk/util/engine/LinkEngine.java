package com.belsatro.sdk.util.engine;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads an internal URL belsatro://&lt;type&gt;/&lt;key&gt;?a=b: the content type, the key and the
 * query parameters.
 */
public final class LinkEngine {

    private final String url;
    private final Uri uri;

    public LinkEngine(String url) {
        this.url = url;
        this.uri = url == null ? null : Uri.parse(url);
    }

    /**
     * The content type (the URL's host), or null without a URL.
     */
    public String getType() {
        return uri == null ? null : uri.getHost();
    }

    public String getQueryParameterValue(String name) {
        return uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter(name);
    }

    /**
     * Puts "intent_internal_url" (the URL), "intent_belsatro_key" (the key) and every query
     * parameter as "intent_&lt;name&gt;" and as "&lt;name&gt;" into the bundle (a new one when null) and returns it.
     */
    public Bundle updateDataFromUrl(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (uri == null) {
            return bundle;
        }
        bundle.putString("intent_internal_url", url);
        bundle.putString("intent_belsatro_key", uri.getLastPathSegment());
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name.startsWith("intent_") ? name : "intent_" + name, uri.getQueryParameter(name));
                // Content data (e.g. "timeout" of a local campaign) is read under its own name too.
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }
        return bundle;
    }
}
