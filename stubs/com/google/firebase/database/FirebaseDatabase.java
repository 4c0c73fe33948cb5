/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database), which is not
 * served. An in-process Realtime Database: one tree of values per database URL, kept in static
 * memory (per class loader), with value listeners at paths. Listeners are called on the main
 * looper. Anything in the same process (e.g. the stand-in backend server) may write to it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One database, by URL.
 */
public class FirebaseDatabase {

    /** A listener at a path. */
    private static final class Registration {
        final String[] path;
        final ValueEventListener listener;

        Registration(String[] path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private static FirebaseDatabase defaultInstance;

    /** Nested maps, replaced (never changed) along the path of each write. */
    private Map<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * The default database. There is no Firebase app config here: the default is the database of
     * the first URL named in the process (the app's, given to getInstance(String)).
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (defaultInstance == null) defaultInstance = new FirebaseDatabase();
        return defaultInstance;
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        if (url == null) throw new IllegalArgumentException("Database URL is null");
        FirebaseDatabase database = INSTANCES.get(url);
        if (database == null) {
            database = INSTANCES.isEmpty() ? getInstance() : new FirebaseDatabase();
            INSTANCES.put(url, database);
        }
        return database;
    }

    /**
     * @param path slash-separated, e.g. "maps/abc"
     */
    public DatabaseReference getReference(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return new DatabaseReference(this, segments.toArray(new String[0]));
    }

    synchronized void addListener(String[] path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, valueAt(root, path));
    }

    synchronized void removeListener(String[] path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && Arrays.equals(r.path, path));
    }

    /** Writes the value and tells every listener whose value changed by it. */
    synchronized void write(String[] path, Object value) {
        Map<String, Object> before = root;
        Object stored = normalize(value);
        if (path.length == 0 && stored != null && !(stored instanceof Map)) {
            throw new IllegalArgumentException("The stand-in keeps a Map at the root only");
        }
        Map<String, Object> after = with(before, path, 0, stored);
        root = after == null ? new HashMap<>() : after;
        for (Registration registration : registrations) {
            Object old = valueAt(before, registration.path);
            Object now = valueAt(root, registration.path);
            if (!Objects.equals(old, now)) deliver(registration, now);
        }
    }

    private void deliver(Registration registration, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) return;
            }
            registration.listener.onDataChange(new DataSnapshot(value));
        });
    }

    private static Object valueAt(Object node, String[] path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** A copy of node with the value at path[index..] replaced; null when the result is empty. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> with(Object node, String[] path, int index, Object value) {
        if (index == path.length) return (Map<String, Object>) value;
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = index + 1 == path.length ? value : with(copy.get(path[index]), path, index + 1, value);
        if (child == null) {
            copy.remove(path[index]);
        } else {
            copy.put(path[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Stored values as the database keeps them: whole numbers as Long, others as Double. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("The stand-in stores String, Boolean, numbers and Maps only: " + value.getClass());
    }
}
