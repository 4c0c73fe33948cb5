package com.belsatro.sdk.activity.content.factory;

/**
 * The app's own video player; registered with BelsatroSettings.factory().
 */
public interface BelsatroVideoPlayerFactory {
}
