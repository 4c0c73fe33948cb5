package com.belsatro.sdk.service.analytics;

/**
 * Entry point of the analytics events. An event is built with a CABuilder and written to the log.
 */
public final class BelsatroAnalytic {

    private BelsatroAnalytic() {
    }

    /**
     * Starts a new event with the given name, e.g. "campaign".
     */
    public static CABuilder event(String name) {
        return new CABuilder(name);
    }
}
