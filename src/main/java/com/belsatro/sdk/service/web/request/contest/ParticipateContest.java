package com.belsatro.sdk.service.web.request.contest;

import android.util.Base64;

import com.belsatro.sdk.service.web.BelsatroWebRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Uploads a picked image as the user's entry in a contest.
 */
public class ParticipateContest extends BelsatroWebRequest {

    /**
     * Called on the UI thread when the upload fails, with the HTTP status (-3333 without an answer).
     */
    public interface ErrorListener {
        void onError(int responseCode);
    }

    public final String contestKey;
    public final String imagePath;
    public Runnable onSuccessListener;
    public ErrorListener onErrorListener;

    public ParticipateContest(String contestKey, String imagePath) {
        super("POST", "contests/" + contestKey + "/participants");
        this.contestKey = contestKey;
        this.imagePath = imagePath;
    }

    public ParticipateContest setOnSuccessListener(Runnable listener) {
        this.onSuccessListener = listener;
        return this;
    }

    public ParticipateContest setOnErrorListener(ErrorListener listener) {
        this.onErrorListener = listener;
        return this;
    }

    /**
     * Sends the image read from its path (off the UI thread).
     */
    @Override
    public boolean execute() {
        try {
            body = Collections.singletonMap("image", Base64.encodeToString(Files.readAllBytes(new File(imagePath).toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            return false;
        }
        return super.execute();
    }

    @Override
    public void onAfterRequest(boolean success) {
        if (success && onSuccessListener != null) onSuccessListener.run();
        if (!success && onErrorListener != null) onErrorListener.onError(responseCode);
    }
}
