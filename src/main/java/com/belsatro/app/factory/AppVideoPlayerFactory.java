package com.belsatro.app.factory;

import com.belsatro.sdk.activity.content.factory.BelsatroVideoPlayerFactory;

/**
 * The app's video player factory: adds nothing to the SDK's player.
 */
public class AppVideoPlayerFactory implements BelsatroVideoPlayerFactory {
}
