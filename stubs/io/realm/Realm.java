/*
 * Stand-in for Realm Java's io.realm.Realm (realm-android-library 10.x). Realm itself cannot run
 * here (Android-only native library and a bytecode enhancer), so this is a small in-memory
 * replacement with the members the SDK calls.
 *
 * One static store is shared by every Realm instance in the JVM (class loader). Rows are kept per
 * model class in insertion order; the stored instance is the "managed" object. Copying an object in
 * also stores the model objects it refers to as rows of their own class (matched by @PrimaryKey where
 * the class has one), as Realm does, and links the parent to those rows. Writes need a write
 * transaction; one thread at a time holds it. cancelTransaction undoes rows added, updated or deleted
 * by this stand-in, not field changes made through setters on managed objects. Readers are not
 * isolated from a running transaction. Fields that are static or transient are not stored.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.UnaryOperator;

/**
 * Entry point of the in-memory store: queries, write transactions and copies in and out.
 */
public class Realm implements Closeable {

    /**
     * Body of {@link #executeTransaction(Transaction)}.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final String NOT_IN_TRANSACTION = "Cannot modify managed objects outside of a write transaction.";

    /** Guards TABLES, MANAGED and the fields of stored objects while they are read or copied. */
    static final Object LOCK = new Object();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static Realm writer;

    /** Undo steps of the running write transaction; null outside one. */
    private List<Runnable> undo;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Cancels a write transaction left open, like Realm does when it closes.
     */
    @Override
    public void close() {
        if (isInTransaction()) cancelTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        if (WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE_LOCK.lock();
        writer = this;
        undo = new ArrayList<>();
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Undoes this transaction's row changes, newest first.
     */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (LOCK) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
        endTransaction();
    }

    public boolean isInTransaction() {
        return undo != null;
    }

    /**
     * Runs the body in a write transaction: committed when it returns, cancelled when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    /**
     * Stores a copy of the object and returns the managed one. A managed object is returned as it
     * is.
     *
     * @throws IllegalArgumentException when a row with the same primary key exists
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (LOCK) {
            return (E) copyIn(object, false, new IdentityHashMap<>());
        }
    }

    /**
     * Like {@link #copyToRealm(RealmModel)}, but a row with the same primary key is updated in
     * place.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        synchronized (LOCK) {
            return (E) copyIn(object, true, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        synchronized (LOCK) {
            Map<Object, Object> seen = new IdentityHashMap<>();
            for (E object : objects) {
                managed.add((E) copyIn(object, true, seen));
            }
        }
        return managed;
    }

    /**
     * Returns a deep copy that is not managed. Unlike Realm, an unmanaged object is copied too.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        synchronized (LOCK) {
            return (E) detach(object, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        synchronized (LOCK) {
            Map<Object, Object> seen = new IdentityHashMap<>();
            for (E object : objects) {
                copies.add((E) detach(object, seen));
            }
        }
        return copies;
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (LOCK) {
            for (Class<?> clazz : new ArrayList<>(TABLES.keySet())) {
                clearTable(clazz);
            }
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (LOCK) {
            clearTable(clazz);
        }
    }

    // ---- store internals ----

    static boolean isManagedObject(Object object) {
        synchronized (LOCK) {
            return MANAGED.contains(object);
        }
    }

    static void deleteManaged(Object object) {
        Realm current = WRITE_LOCK.isHeldByCurrentThread() ? writer : null;
        if (current == null) throw new IllegalStateException(NOT_IN_TRANSACTION);
        synchronized (LOCK) {
            if (!MANAGED.contains(object)) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            current.remove(object);
        }
    }

    /** The rows of a class; callers hold LOCK. */
    static List<Object> rows(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /** The stored field of that name (superclass fields included), or null. */
    static Field findField(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> list = FIELDS.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                        field.setAccessible(true);
                        list.add(field);
                    }
                }
                FIELDS.put(clazz, list);
            }
            return list;
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies every stored field; model objects inside go through onModel. */
    private static void copyFields(Object from, Object to, UnaryOperator<Object> onModel) {
        for (Field field : fields(from.getClass())) {
            write(field, to, copyValue(read(field, from), onModel));
        }
    }

    private static Object copyValue(Object value, UnaryOperator<Object> onModel) {
        if (value instanceof RealmModel) return onModel.apply(value);
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof byte[]) return ((byte[]) value).clone();
        if (value instanceof Collection) {
            Collection<Object> copy = value instanceof RealmList ? new RealmList<>() : new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                copy.add(copyValue(item, onModel));
            }
            return copy;
        }
        return value;
    }

    private static Object detach(Object object, Map<Object, Object> seen) {
        Object copy = seen.get(object);
        if (copy != null) return copy;
        copy = newInstance(object.getClass());
        seen.put(object, copy);
        copyFields(object, copy, value -> detach(value, seen));
        return copy;
    }

    /** Stores object (and the model objects it refers to) and returns the managed row. */
    private Object copyIn(Object object, boolean update, Map<Object, Object> seen) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (MANAGED.contains(object)) return object;
        Object row = seen.get(object);
        if (row != null) return row;

        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = read(key, object);
            for (Object existing : rows(object.getClass())) {
                if (Objects.equals(read(key, existing), id)) {
                    row = existing;
                    break;
                }
            }
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + id);
            }
        }
        if (row != null) {
            final Object stored = row;
            final List<Field> fields = fields(stored.getClass());
            final Object[] before = new Object[fields.size()];
            for (int i = 0; i < before.length; i++) before[i] = read(fields.get(i), stored);
            undo.add(() -> {
                for (int i = 0; i < before.length; i++) write(fields.get(i), stored, before[i]);
            });
            seen.put(object, stored);
            copyFields(object, stored, value -> copyIn(value, update, seen));
            return stored;
        }
        final Object created = newInstance(object.getClass());
        seen.put(object, created);
        copyFields(object, created, value -> copyIn(value, update, seen));
        final List<Object> table = rows(created.getClass());
        table.add(created);
        MANAGED.add(created);
        undo.add(() -> {
            table.removeIf(r -> r == created);
            MANAGED.remove(created);
        });
        return created;
    }

    private void remove(Object object) {
        final List<Object> table = rows(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                final int index = i;
                table.remove(index);
                MANAGED.remove(object);
                undo.add(() -> {
                    table.add(index, object);
                    MANAGED.add(object);
                });
                return;
            }
        }
    }

    private void clearTable(Class<?> clazz) {
        List<Object> table = rows(clazz);
        for (int i = table.size() - 1; i >= 0; i--) {
            remove(table.get(i));
        }
    }

    private void checkInTransaction() {
        if (!isInTransaction()) throw new IllegalStateException(NOT_IN_TRANSACTION);
    }

    private void endTransaction() {
        undo = null;
        writer = null;
        WRITE_LOCK.unlock();
    }
}
