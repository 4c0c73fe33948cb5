package com.belsatro.sdk.util;

/**
 * Receives the result of an asynchronous call, usually on the UI thread.
 */
public interface BelsatroResultListener<T> {
    void onResult(T result);
}
