package com.belsatro.sdk.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belsatro.sdk.util.OnBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base activity of the SDK: tells whether it is on top, asks its back listeners (newest first) on
 * back and up before the default handling (on back, a child back stack is popped before the
 * screen's own), and colours the system bars.
 */
public abstract class BelsatroBaseActivity extends AppCompatActivity {

    private final List<OnBackListener> backListeners = new ArrayList<>();
    private boolean activityOnTop;

    /**
     * True between onResume and onPause.
     */
    public boolean isActivityOnTop() {
        return activityOnTop;
    }

    public void addOnBackListener(OnBackListener listener) {
        if (!backListeners.contains(listener)) {
            backListeners.add(listener);
        }
    }

    public void removeOnBackListener(OnBackListener listener) {
        backListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        for (OnBackListener listener : newestFirst()) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        // A fragment added on top inside another fragment lies in that fragment's child back stack.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.getChildFragmentManager().popBackStackImmediate()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The toolbar's up button: the listeners' onUpClick, newest first; if none consumes it the
     * screen closes.
     */
    public void onUpClick() {
        for (OnBackListener listener : newestFirst()) {
            if (listener.onUpClick()) {
                return;
            }
        }
        finish();
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setNavigationBarColor(int color) {
        getWindow().setNavigationBarColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityOnTop = true;
    }

    @Override
    protected void onPause() {
        activityOnTop = false;
        super.onPause();
    }

    /** A copy, so listeners may remove themselves while asked. */
    private List<OnBackListener> newestFirst() {
        List<OnBackListener> listeners = new ArrayList<>(backListeners);
        Collections.reverse(listeners);
        return listeners;
    }
}
