package com.belsatro.sdk.service.web.request.contest;

import com.belsatro.sdk.service.web.BelsatroWebRequest;

/**
 * Uploads a picked image as the user's entry in a contest.
 */
public class ParticipateContest extends BelsatroWebRequest {

    /**
     * Called on the UI thread when the upload fails, with the HTTP status (0 without an answer).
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

    @Override
    public void runRequest() {
        throw new UnsupportedOperationException("J19 upload a contest participant");
    }
}
