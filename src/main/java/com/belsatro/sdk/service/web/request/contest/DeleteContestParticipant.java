package com.belsatro.sdk.service.web.request.contest;

import com.belsatro.sdk.service.web.BelsatroWebRequest;

/**
 * Deletes the user's own contest entry (an uploaded image) by its participant key; the caller overrides
 * {@link #onAfterRequest(boolean)}.
 */
public class DeleteContestParticipant extends BelsatroWebRequest {

    public final String participantKey;

    public DeleteContestParticipant(String participantKey) {
        super("DELETE", "participants/" + participantKey);
        this.participantKey = participantKey;
    }
}
