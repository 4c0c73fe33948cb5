package com.belsatro.studio.database;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Holds the app's Firebase Realtime Database. The application connects it once at start with
 * init; the SDK's live-update connections read it with getDatabase.
 */
public final class FirebaseDatabaseHelper {

    private static FirebaseDatabase database;

    private FirebaseDatabaseHelper() {
    }

    public static synchronized void init(String databaseUrl) {
        database = FirebaseDatabase.getInstance(databaseUrl);
    }

    public static synchronized FirebaseDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("FirebaseDatabaseHelper.init was not called");
        }
        return database;
    }
}
