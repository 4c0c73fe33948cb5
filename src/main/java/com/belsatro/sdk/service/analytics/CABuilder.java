package com.belsatro.sdk.service.analytics;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belsatro.sdk.service.log.QLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder of one analytics event: a name, an action (or a start and an end action) and key/value
 * data. log() writes the event through QLog.
 */
public class CABuilder implements LifecycleEventObserver {

    public static final String TAG = "C-Analytic";

    public final String name;
    public String action;
    public String endAction;
    public final Map<String, Object> data = new LinkedHashMap<>();

    public CABuilder(String name) {
        this.name = name;
    }

    public CABuilder setAction(String action) {
        this.action = action;
        this.endAction = null;
        return this;
    }

    /**
     * The start action is logged by startObservingLifecycle, the end action when the owner is
     * destroyed.
     */
    public CABuilder setAction(String startAction, String endAction) {
        this.action = startAction;
        this.endAction = endAction;
        return this;
    }

    public CABuilder addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public void log() {
        log(action);
    }

    public void log(String eventAction) {
        QLog.i(TAG, "event=%s action=%s data=%s", name, eventAction, data);
    }

    /**
     * Logs the start action now and the end action once the owner reaches ON_DESTROY.
     */
    public void startObservingLifecycle(LifecycleOwner owner) {
        log(action);
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            if (endAction != null) {
                log(endAction);
            }
        }
    }
}
