package com.belsatro.sdk.util.concurrency;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Named tasks that are complete once run; tells whether all of them have completed.
 */
public class BelsatroTaskWaiter {

    private final Map<String, FutureTask<Boolean>> tasks = new HashMap<>();

    /**
     * A task that completes with true when it is run.
     */
    public FutureTask<Boolean> obtainSimpleBooleanTask() {
        return new FutureTask<>(() -> true);
    }

    /**
     * Adds the task under its name, replacing any task of the same name.
     */
    public synchronized void addTask(FutureTask<Boolean> task, String name) {
        tasks.put(name, task);
    }

    public synchronized FutureTask<Boolean> getTask(String name) {
        return tasks.get(name);
    }

    public synchronized void clear() {
        tasks.clear();
    }

    public synchronized boolean isAllTasksCompleted() {
        for (FutureTask<Boolean> task : tasks.values()) {
            if (!task.isDone()) return false;
        }

        return true;
    }

    public synchronized boolean isEmpty() {
        return tasks.isEmpty();
    }

}
