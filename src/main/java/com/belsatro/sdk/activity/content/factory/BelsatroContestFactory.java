package com.belsatro.sdk.activity.content.factory;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;

/**
 * The app's own contest screens and vote buttons. Null answers leave the SDK's defaults.
 */
public interface BelsatroContestFactory {

    /**
     * A custom vote button look, by model uid.
     */
    final class VoteButtonModel {
    }

    Fragment makeContestFragment(BelsatroContestData contestData);

    /**
     * No custom vote button: null leaves the SDK's own button.
     */
    default VoteButtonModel getCustomModel(String modelUid) {
        return null;
    }
}
