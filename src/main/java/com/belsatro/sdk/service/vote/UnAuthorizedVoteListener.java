package com.belsatro.sdk.service.vote;

/**
 * Told when a user who is not logged in tries to vote in a contest that needs a login.
 */
public interface UnAuthorizedVoteListener {
    void onUnAuthorizedVote(String contestUid);
}
