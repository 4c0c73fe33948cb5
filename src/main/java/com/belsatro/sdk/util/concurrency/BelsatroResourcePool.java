package com.belsatro.sdk.util.concurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out up to maxSize objects made by a factory; releaseAll makes every one of them
 * available again.
 */
public class BelsatroResourcePool<T> {

    public interface Factory<T> { T create(); }

    private final Factory<T> factory;
    private final int maxSize;
    private final List<T> items = new ArrayList<>();
    private int used = 0;

    public BelsatroResourcePool(Factory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
    }

    /**
     * Returns a free object, making a new one while fewer than maxSize exist; null when all are
     * in use.
     */
    public synchronized T acquire() {
        if (used < items.size()) return items.get(used++);
        if (items.size() >= maxSize) return null;

        T item = factory.create();
        items.add(item);
        used++;
        return item;
    }

    public synchronized void releaseAll() {
        used = 0;
    }

}
