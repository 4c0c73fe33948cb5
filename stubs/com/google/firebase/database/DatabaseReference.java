/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database), which is not
 * served. Part of the in-process Realtime Database stand-in in stubs/com/google/firebase/database.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A location in a {@link FirebaseDatabase}.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The listener gets the current value at once (posted to the main thread) and then every
     * change of the value at this location, including changes below it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /**
     * Replaces the value here (null removes it). The returned task is already complete: the write
     * is in-process.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
