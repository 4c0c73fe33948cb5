package com.belsatro.sdk.service.web;

import com.belsatro.sdk.R;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.user.BelsatroUserService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call to the backend: JSON in and out over HttpURLConnection. The base URL is the string
 * resource belsatro_api_url; every call carries the app key, the device id and, once signed up, the
 * user's token. Subclasses read the answer in {@link #onResponse(String)} on the background thread.
 */
public class BelsatroWebRequest {

    /** Dates are ISO 8601 with a zone, e.g. "2024-06-01T12:00:00Z". */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    public static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    /**
     * Called on the UI thread when a request ends.
     */
    public interface OnAfterRequestListener {
        void onAfterRequest(boolean success);
    }

    public final String method;
    public final String path;
    public Object body;
    public int responseCode;
    public OnAfterRequestListener onAfterRequestListener;
    /** True: runRequest sends it after the in-order requests started before it. */
    protected boolean inOrder;

    public BelsatroWebRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * Runs the request on the calling thread (never the UI thread). True when the server answered
     * 2xx and {@link #onResponse(String)} accepted the answer.
     */
    public boolean execute() {
        try {
            URL url = new URL(BelsatroSettings.getString(R.string.belsatro_api_url) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(20_000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Belsatro-App", BelsatroSettings.getString(R.string.belsatro_app_key));
            connection.setRequestProperty("X-Belsatro-Device", BelsatroUserService.getInstance().getDeviceId());
            String token = BelsatroUserService.getInstance().getToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode = connection.getResponseCode();
            boolean ok = responseCode >= 200 && responseCode < 300;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                String answer = in == null ? "" : read(in);
                return ok && onResponse(answer);
            }
        } catch (IOException | RuntimeException e) {
            // No answer at all: the "no internet connection" error code.
            if (responseCode == 0) responseCode = -3333;
            return false;
        }
    }

    /**
     * Runs the request on the background executor; {@link #onAfterRequest(boolean)} follows on the
     * UI thread.
     */
    public void runRequest() {
        Runnable work = () -> {
            boolean success = execute();
            BelsatroWorkService.runOnUiThread(() -> onAfterRequest(success));
        };
        if (inOrder) {
            BelsatroWorkService.getInstance().postSerialWork(work);
        } else {
            BelsatroWorkService.getInstance().postWork(work);
        }
    }

    /** Reads a 2xx answer; false rejects it. */
    protected boolean onResponse(String answer) {
        return true;
    }

    public void onAfterRequest(boolean success) {
        if (onAfterRequestListener != null) {
            onAfterRequestListener.onAfterRequest(success);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
