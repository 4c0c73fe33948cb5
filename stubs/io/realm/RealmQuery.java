/*
 * Stand-in for Realm Java's io.realm.RealmQuery (realm-android-library 10.x). Part of the small
 * in-memory Realm replacement in stubs/io/realm.
 *
 * Conditions address Java field names (superclass fields included); a dotted path follows nested
 * objects ("city.uuid"), and a list on the path matches when any element does. As in Realm,
 * conditions are joined by AND, which binds tighter than or(): a.b.or().c means (a AND b) OR c;
 * beginGroup()/endGroup() bracket a part, and not() negates the next condition or group.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over the stored objects of one model class.
 */
public class RealmQuery<E> {

    /** Terms joined by OR; each term is a list of conditions joined by AND. */
    private static final class Group {
        final List<List<Predicate<Object>>> terms = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            terms.add(new ArrayList<>());
        }

        boolean test(Object object) {
            for (List<Predicate<Object>> term : terms) {
                boolean all = true;
                for (Predicate<Object> condition : term) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) return true;
            }
            return false;
        }
    }

    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(new Group(false));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> sameNumber(v, value));
    }

    /**
     * Matches when the field equals one of the values; an empty array matches nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(fieldName, list::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    /**
     * Substring match; Case.INSENSITIVE compares lower-cased text.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            String needle = value.toLowerCase(Locale.ROOT);
            return add(fieldName, v -> v instanceof String && ((String) v).toLowerCase(Locale.ROOT).contains(needle));
        }
        return add(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        Group group = groups.pop();
        Predicate<Object> condition = group::test;
        return addCondition(group.negated ? condition.negate() : condition);
    }

    public RealmQuery<E> or() {
        groups.peek().terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    /**
     * The matching managed objects in the order they were stored.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup()");
        Group root = groups.peek();
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (Object row : Realm.rows(clazz)) {
                if (root.test(row)) found.add((E) row);
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private static boolean sameNumber(Object fieldValue, Number value) {
        if (fieldValue instanceof Number && value != null) {
            return ((Number) fieldValue).longValue() == value.longValue();
        }
        return Objects.equals(fieldValue, value);
    }

    /** Adds a condition on the values found at the path. */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        List<Field> path = resolve(fieldName);
        return addCondition(row -> {
            List<Object> values = new ArrayList<>();
            collect(row, path, 0, values);
            for (Object value : values) {
                if (test.test(value)) return true;
            }
            return false;
        });
    }

    private RealmQuery<E> addCondition(Predicate<Object> condition) {
        if (negateNext) {
            condition = condition.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        terms.get(terms.size() - 1).add(condition);
        return this;
    }

    private List<Field> resolve(String fieldName) {
        List<Field> path = new ArrayList<>();
        Class<?> type = clazz;
        for (String name : fieldName.split("\\.")) {
            Field field = type == null ? null : Realm.findField(type, name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
            }
            path.add(field);
            type = field.getType();
            if (Collection.class.isAssignableFrom(type)) {
                Type generic = field.getGenericType();
                Type item = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
                type = item instanceof Class ? (Class<?>) item : null;
            }
        }
        return path;
    }

    /** Collects the values at path[index..] below object; lists are followed element by element. */
    private static void collect(Object object, List<Field> path, int index, List<Object> out) {
        if (object instanceof Collection) {
            for (Object item : (Collection<?>) object) {
                collect(item, path, index, out);
            }
            return;
        }
        if (index == path.size()) {
            out.add(object);
            return;
        }
        if (object == null) return;
        collect(Realm.read(path.get(index), object), path, index + 1, out);
    }
}
