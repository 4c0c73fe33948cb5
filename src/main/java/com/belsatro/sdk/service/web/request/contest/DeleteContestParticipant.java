package com.belsatro.sdk.service.web.request.contest;

import com.belsatro.sdk.service.web.BelsatroWebRequest;

/**
 * Deletes the user's own contest entry (an uploaded image) by its key; the caller overrides
 * {@link #onAfterRequest(boolean)}.
 */
public class DeleteContestParticipant extends BelsatroWebRequest {

    public final String imageKey;

    public DeleteContestParticipant(String imageKey) {
        super("DELETE", "participants/" + imageKey);
        this.imageKey = imageKey;
    }
}
