package com.belsatro.sdk.service.firebase;

/**
 * Live update of a convention: listens on the Firebase Realtime Database path "conventions/<conventionKey>". The
 * server sets a new value there (a counter or a time) whenever the convention's data changes; onUpdate
 * then runs on the UI thread.
 */
public class ConventionFirebaseConnection extends BelsatroFirebaseConnection<ConventionFirebaseConnection> {

    private ConventionFirebaseConnection(String conventionKey) {
        super("conventions/" + conventionKey);
    }

    public static ConventionFirebaseConnection init(String conventionKey) {
        return new ConventionFirebaseConnection(conventionKey);
    }
}
