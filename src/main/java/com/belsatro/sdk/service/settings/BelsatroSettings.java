/*
 * Static holder for the SDK's shared state: the application context and the resource reads made
 * through it, a lazily opened preferences store, and single Factory, Config and Image instances
 * created when the class loads. setContext must be called before any resource getter or
 * preferences(), since those use the stored context. Config builds its campaign module and shop
 * manager on first request and then hands back the same instance.
 */
package com.belsatro.sdk.service.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatro.sdk.activity.content.factory.BelsatroContentFragmentFactory;
import com.belsatro.sdk.activity.content.factory.BelsatroContestFactory;
import com.belsatro.sdk.activity.content.factory.BelsatroVideoPlayerFactory;
import com.belsatro.sdk.service.campaign.BelsatroCampaignModule;
import com.belsatro.sdk.service.image.PickImageListener;
import com.belsatro.sdk.service.purchase.BelsatroShopManager;
import com.belsatro.sdk.service.purchase.BelsatroShopManagerInterface;
import com.belsatro.sdk.service.user.BelsatroUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings: the application context and its resources, preferences, the app's factories,
 * configuration, the user and image picking.
 */
public final class BelsatroSettings {

    private static Context context;
    private static Preferences preferences;
    private static final Factory FACTORY = new Factory();
    private static final Config CONFIG = new Config();
    private static final Image IMAGE = new Image();

    private BelsatroSettings() {
    }

    /**
     * Set by BelsatroStudioApplication.onCreate.
     */
    public static void setContext(Context appContext) {
        // Only the application context is kept, so no Activity is held by this static field.
        // Clearing preferences makes the next preferences() call reopen storage from the new
        // context.
        context = appContext.getApplicationContext();
        preferences = null;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        // Every resource getter throws a NullPointerException while setContext has not run,
        // because context is still null.
        return context.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return context.getColor(resId);
    }

    public static boolean getBoolean(int resId) {
        return context.getResources().getBoolean(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Synchronized so that two threads calling this for the first time build a single Preferences.
     */
    public static synchronized Preferences preferences() {
        if (preferences == null) {
            // Opens the private preferences file named "belsatro".
            preferences = new Preferences(context.getSharedPreferences("belsatro", Context.MODE_PRIVATE));
        }
        return preferences;
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static Config config() {
        return CONFIG;
    }

    public static BelsatroUserService user() {
        return BelsatroUserService.getInstance();
    }

    public static Image image() {
        return IMAGE;
    }

    /**
     * Key-value storage kept across app starts.
     */
    public static final class Preferences {

        private final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String loadString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        /**
         * A null value removes the key.
         */
        public void storeString(String key, String value) {
            if (value == null) {
                // apply updates the in-memory values at once and writes to disk in the background,
                // so a following load sees the change.
                prefs.edit().remove(key).apply();
            } else {
                prefs.edit().putString(key, value).apply();
            }
        }

        public boolean loadBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public void storeBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public int loadInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        public void storeInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /**
     * The app's factories; a factory that is not set leaves the SDK's own screens in place.
     */
    public static final class Factory {

        private BelsatroContentFragmentFactory contentFactory;
        private BelsatroVideoPlayerFactory videoPlayerFactory;
        private BelsatroContestFactory contestFactory;

        /** The app's contest screens, or null for the SDK's own. */
        public BelsatroContestFactory getContestFactory() {
            return contestFactory;
        }

        public void setContestFactory(BelsatroContestFactory contestFactory) {
            this.contestFactory = contestFactory;
        }

        public BelsatroContentFragmentFactory getContentFactory() {
            return contentFactory;
        }

        public void setContentFactory(BelsatroContentFragmentFactory contentFactory) {
            this.contentFactory = contentFactory;
        }

        public void setBelsatroVideoPlayerFactory(BelsatroVideoPlayerFactory videoPlayerFactory) {
            this.videoPlayerFactory = videoPlayerFactory;
        }
    }

    /**
     * Modules and switches of the SDK.
     */
    public static final class Config {

        private BelsatroCampaignModule campaignModule;

        /**
         * Synchronized lazy creation: every caller gets the same module, built on the first call.
         */
        public synchronized BelsatroCampaignModule getCampaignModule() {
            if (campaignModule == null) {
                campaignModule = new BelsatroCampaignModule();
            }
            return campaignModule;
        }

        private BelsatroShopManagerInterface shopManager;

        /**
         * Created on the first call and reused after that, so all shop screens share one billing
         * connection object.
         */
        public synchronized BelsatroShopManagerInterface getShopManager() {
            if (shopManager == null) {
                shopManager = new BelsatroShopManager();
            }
            return shopManager;
        }

        /**
         * Contest screens follow live updates through the Firebase connection.
         */
        public boolean isContestFirebaseConnectionEnabled() {
            return true;
        }
    }

    /**
     * Listeners for image picks, by request id.
     */
    public static final class Image {

        /**
         * Each request id keeps its own list; a list stays in the map after its last listener is
         * removed.
         */
        private final Map<Integer, List<PickImageListener>> pickListeners = new HashMap<>();

        public synchronized void addImagePickListener(int requestId, PickImageListener listener) {
            List<PickImageListener> listeners = pickListeners.get(requestId);
            if (listeners == null) {
                listeners = new ArrayList<>();
                pickListeners.put(requestId, listeners);
            }
            // Adding a listener again is ignored, so each listener is told at most once per pick.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void removeImagePickListener(int requestId, PickImageListener listener) {
            List<PickImageListener> listeners = pickListeners.get(requestId);
            if (listeners != null) {
                // Removing a listener that was never added, or one with an unknown id, does
                // nothing.
                listeners.remove(listener);
            }
        }

        /**
         * Hands a picked image's path (null: cancelled) to the pick listeners of the request id.
         */
        public synchronized void onImagePicked(int requestId, String path) {
            // The loop goes over a copy, so a listener may remove itself from the same request id
            // during its callback without a ConcurrentModificationException. An id with no
            // listeners gives an empty list, and nobody is called.
            for (PickImageListener listener : new ArrayList<>(pickListeners.getOrDefault(requestId, new ArrayList<>()))) {
                // A null path is reported as a cancel; any other path is passed on as the picked
                // image.
                if (path != null) listener.onImagePicked(path); else listener.onImagePickCanceled();
            }
        }
    }
}
