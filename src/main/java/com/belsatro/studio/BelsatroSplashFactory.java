package com.belsatro.studio;

/**
 * The app's own splash screen; registered with BelsatroStudioApplication.setSplashFactory.
 */
public interface BelsatroSplashFactory {
}
