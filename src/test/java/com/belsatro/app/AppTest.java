package com.belsatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.CloseFragment;
import com.belsatro.sdk.service.BelsatroWorkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend stand-in on the sample data, and waiting for the UI
 * thread and the background work to settle.
 */
public final class AppTest {

    /** The screens opened by {@link #start}, ended by {@link #finishBackgroundWork}. */
    private static final List<ActivityController<BelsatroScreenActivity>> OPENED = new ArrayList<>();

    private AppTest() {
    }

    /** Starts the backend stand-in on a fresh copy of the data folder (belsatro.data, default sample-data). */
    public static void startBackend() throws Exception {
        BackendServer.stop();
        BackendServer.start(new File(System.getProperty("belsatro.data", "sample-data")), 18765);
    }

    /** Launches the screen activity at the internal URL and waits for its content fragment. */
    public static BelsatroScreenActivity open(String internalUrl) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BelsatroScreenActivity.class);
        intent.putExtra("intent_internal_url", internalUrl);
        BelsatroScreenActivity activity = start(intent);
        waitFor(() -> content(activity) != null);
        return activity;
    }

    /** Starts the screen activity with the intent (null: the app's start); {@link #finishBackgroundWork} ends it. */
    public static BelsatroScreenActivity start(Intent intent) {
        ActivityController<BelsatroScreenActivity> controller = Robolectric.buildActivity(BelsatroScreenActivity.class, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The screen's content fragment (not the close page), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T content(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BelsatroContentFragment && !(fragment instanceof CloseFragment) && fragment.isResumed()) {
                return (T) fragment;
            }
        }
        return null;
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

    /**
     * Ends the screens that {@link #start} left open, so their listeners hear no later test, and lets
     * the SDK's background work, and what it posts to the UI thread, end (10 s at most): a post left
     * over would run in the next test's start-up, before its application exists.
     */
    public static void finishBackgroundWork() throws Exception {
        for (ActivityController<BelsatroScreenActivity> controller : OPENED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
        Field pool = BelsatroWorkService.class.getDeclaredField("executor");
        Field serial = BelsatroWorkService.class.getDeclaredField("serialExecutor");
        pool.setAccessible(true);
        serial.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(BelsatroWorkService.getInstance());
        ((ExecutorService) serial.get(BelsatroWorkService.getInstance())).submit(() -> { }).get();
        waitFor(() -> executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
