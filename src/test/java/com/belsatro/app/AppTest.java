package com.belsatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend stand-in on the sample data, and waiting for the UI
 * thread and the background work to settle.
 */
public final class AppTest {

    private AppTest() {
    }

    /** Starts the backend stand-in on a fresh copy of the data folder (belsatro.data, default sample-data). */
    public static void startBackend() throws Exception {
        BackendServer.stop();
        BackendServer.start(new File(System.getProperty("belsatro.data", "sample-data")), 18765);
    }

    /** Runs the main looper (its clock moving with real time) and lets background work go on until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the main looper for the given time, so loads and delayed posts can finish. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
