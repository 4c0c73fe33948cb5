package com.belsatro.sdk.service;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Threads of the SDK: background work on a pool, UI work on the main looper.
 */
public final class BelsatroWorkService {

    /**
     * A UI task retried until it answers true.
     */
    public interface BackOffTask {
        boolean run();
    }

    private static final ThreadFactory DAEMON = r -> {
        Thread thread = new Thread(r, "belsatro-work");
        thread.setDaemon(true);
        return thread;
    };

    private static final BelsatroWorkService INSTANCE = new BelsatroWorkService();
    private static Handler uiHandler;

    private final ExecutorService executor = Executors.newCachedThreadPool(DAEMON);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(DAEMON);

    private BelsatroWorkService() {
    }

    public static BelsatroWorkService getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the work on a background thread.
     */
    public void postWork(Runnable work) {
        executor.execute(work);
    }

    /**
     * Runs the work on a background thread once the work posted here before it has run.
     */
    public void postSerialWork(Runnable work) {
        serialExecutor.execute(work);
    }

    public static void execute(Runnable work) {
        INSTANCE.postWork(work);
    }

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            ui().post(task);
        }
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMs) {
        ui().postDelayed(task, delayMs);
    }

    /**
     * Drops a task posted with runOnUiThreadDelayed that has not run yet (the same instance).
     */
    public static void cancelDelayedUiTask(Runnable task) {
        ui().removeCallbacks(task);
    }

    /**
     * Runs the task on the UI thread now and again every backOffMs until it answers true.
     */
    public static void runOnUiThreadWithBackOff(BackOffTask task, long backOffMs) {
        ui().post(new Runnable() {
            @Override
            public void run() {
                if (!task.run()) {
                    ui().postDelayed(this, backOffMs);
                }
            }
        });
    }

    /**
     * Runs the task on a background thread after the delay.
     */
    public static ScheduledFuture<?> runDelayedAsync(Runnable task, long delayMs) {
        return INSTANCE.scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    private static synchronized Handler ui() {
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }
}
