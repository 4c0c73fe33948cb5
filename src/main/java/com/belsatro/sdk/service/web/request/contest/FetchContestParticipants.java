package com.belsatro.sdk.service.web.request.contest;

/**
 * Pages of a contest's participants. Only the order names are used so far; the request itself
 * comes with the contest screen (J16).
 */
public final class FetchContestParticipants {

    /** Order of the participants; apiString is the server's name for it. */
    public enum ParticipantOrder {
        RUNNING_NUMBER("running_number"),
        MOST_VOTED("most_voted");

        public final String apiString;

        ParticipantOrder(String apiString) {
            this.apiString = apiString;
        }
    }

    private FetchContestParticipants() {
    }
}
