package com.belsatro.sdk.activity.content.factory;

import android.content.Context;
import android.os.Bundle;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;

import factorydefaults.ContentFragmentFactoryDefaults;

/**
 * The app's own content screens. A null answer leaves the SDK's screen for the type.
 */
public interface BelsatroContentFragmentFactory {

    BelsatroContentFragment makeContentFragment(Context context, String type, Bundle extras);

    default BelsatroContentFragment makeProfileFragment() {
        return ContentFragmentFactoryDefaults.makeProfileFragment(this);
    }
}
