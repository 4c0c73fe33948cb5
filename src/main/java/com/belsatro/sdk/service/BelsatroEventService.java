package com.belsatro.sdk.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app event bus: a message sent is delivered on the UI thread to every registered callback.
 */
public final class BelsatroEventService {

    private static final BelsatroEventService INSTANCE = new BelsatroEventService();

    private final List<Handler.Callback> callbacks = new ArrayList<>();

    private BelsatroEventService() {
    }

    public static BelsatroEventService getInstance() {
        return INSTANCE;
    }

    public synchronized void addCallback(Handler.Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(Handler.Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Sends message what with obj to every callback registered when it is delivered.
     */
    public void send(int what, Object obj) {
        BelsatroWorkService.runOnUiThread(() -> {
            List<Handler.Callback> targets;
            synchronized (this) {
                targets = new ArrayList<>(callbacks);
            }
            for (Handler.Callback callback : targets) {
                Message message = Message.obtain();
                message.what = what;
                message.obj = obj;
                callback.handleMessage(message);
            }
        });
    }
}
