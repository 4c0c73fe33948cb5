/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database), which is not served.
 * Part of the in-process Realtime Database stand-in in stubs/com/google/firebase/database.
 */
package com.google.firebase.database;

/**
 * The value at a location at one moment.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * A String, Boolean, Long, Double or Map of child values; null when nothing is stored there.
     */
    public Object getValue() {
        return value;
    }
}
