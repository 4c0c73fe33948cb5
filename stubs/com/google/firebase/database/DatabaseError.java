/*
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database), which is not served.
 * Part of the in-process Realtime Database stand-in in stubs/com/google/firebase/database; the
 * stand-in itself never cancels a listener.
 */
package com.google.firebase.database;

/**
 * Why a listener was cancelled.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
