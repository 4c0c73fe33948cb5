package com.belsatro.studio;

import android.app.Application;

import com.belsatro.sdk.service.settings.BelsatroSettings;

/**
 * Base application of a studio app: hands the context to the SDK.
 */
public class BelsatroStudioApplication extends Application {

    private BelsatroSplashFactory splashFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        BelsatroSettings.setContext(this);
    }

    public void setSplashFactory(BelsatroSplashFactory splashFactory) {
        this.splashFactory = splashFactory;
    }
}
