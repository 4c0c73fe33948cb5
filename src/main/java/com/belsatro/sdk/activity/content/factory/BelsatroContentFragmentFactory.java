package com.belsatro.sdk.activity.content.factory;

import android.content.Context;
import android.os.Bundle;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;

/**
 * The app's own content screens. A null answer leaves the SDK's screen for the type.
 */
public interface BelsatroContentFragmentFactory {

    BelsatroContentFragment makeContentFragment(Context context, String type, Bundle extras);

    /**
     * No profile screen of the app's own: null leaves the SDK's.
     */
    default BelsatroContentFragment makeProfileFragment() {
        return null;
    }
}
