package com.belsatro.sdk.service.firebase;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belsatro.sdk.service.log.QLog;
import com.belsatro.studio.database.FirebaseDatabaseHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

/**
 * Live update of one item: listens on a path of the Firebase Realtime Database
 * (FirebaseDatabaseHelper.getDatabase()) from startConnection until onDestroy, which runs when the
 * owner is destroyed. The server writes a new value there (e.g. a counter or a time) whenever the
 * item changes; each value that differs from the last one received runs onUpdate on the UI
 * thread. The first value read is only remembered.
 */
public abstract class BelsatroFirebaseConnection<T extends BelsatroFirebaseConnection<T>> implements ValueEventListener, LifecycleEventObserver {

    public final String path;
    private Runnable onUpdate;
    private DatabaseReference reference;
    private boolean received;
    private Object lastValue;

    protected BelsatroFirebaseConnection(String path) {
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public T setOnUpdate(Runnable onUpdate) {
        this.onUpdate = onUpdate;
        return (T) this;
    }

    /**
     * Starts listening; a second call, or an owner already destroyed, does nothing. Call on the UI
     * thread.
     */
    public void startConnection(LifecycleOwner owner) {
        if (reference != null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        reference = FirebaseDatabaseHelper.getDatabase().getReference(path);
        reference.addValueEventListener(this);
        owner.getLifecycle().addObserver(this);
    }

    /**
     * Stops listening. Runs by itself when the owner is destroyed.
     */
    public void onDestroy(LifecycleOwner owner) {
        if (owner != null) {
            owner.getLifecycle().removeObserver(this);
        }
        if (reference != null) {
            reference.removeEventListener(this);
            reference = null;
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            onDestroy(source);
        }
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        boolean changed = received && !Objects.equals(value, lastValue);
        received = true;
        lastValue = value;
        if (changed && onUpdate != null) {
            onUpdate.run();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        QLog.w("FirebaseConnection", "Listening on %s cancelled: %s", path, error.getMessage());
    }
}
