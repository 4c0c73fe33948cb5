/*
 * Stand-in for com.google.firebase.database.ValueEventListener (firebase-database), which is not
 * served. Part of the in-process Realtime Database stand-in in stubs/com/google/firebase/database.
 */
package com.google.firebase.database;

/**
 * Gets the value at a location when it is first read and whenever it changes (main thread).
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
