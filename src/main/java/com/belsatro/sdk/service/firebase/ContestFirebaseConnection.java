package com.belsatro.sdk.service.firebase;

/**
 * Live update of a contest: listens on the Firebase Realtime Database path "contests/<contestKey>". The
 * server sets a new value there (a counter or a time) whenever the contest's data changes; onUpdate
 * then runs on the UI thread.
 */
public class ContestFirebaseConnection extends BelsatroFirebaseConnection<ContestFirebaseConnection> {

    private ContestFirebaseConnection(String contestKey) {
        super("contests/" + contestKey);
    }

    public static ContestFirebaseConnection init(String contestKey) {
        return new ContestFirebaseConnection(contestKey);
    }
}
