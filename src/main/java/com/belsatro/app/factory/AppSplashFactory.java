package com.belsatro.app.factory;

import com.belsatro.studio.BelsatroSplashFactory;

/**
 * The app's splash screen factory: adds nothing to the default splash.
 */
public class AppSplashFactory implements BelsatroSplashFactory {
}
