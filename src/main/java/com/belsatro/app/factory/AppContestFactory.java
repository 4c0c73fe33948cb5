package com.belsatro.app.factory;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.activity.content.factory.BelsatroContestFactory;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;

/**
 * AppContestFactory
 * <p>
 * Factory implementation for contest fragments. No skin type has a custom fragment,
 * so the default contest fragment is always used.
 *
 */
public class AppContestFactory implements BelsatroContestFactory {

    @Override
    public Fragment makeContestFragment(BelsatroContestData contestData) {
        // A null contest or an empty skin type returns null before the switch. A string switch on
        // null would throw.
        if (contestData == null) {
            return null;
        }

        String contestSkinType = contestData.getSkinType();
        if (TextUtils.isEmpty(contestSkinType)) {
            return null;
        }

        // Every listed skin type falls through to default, so the result is always null.
        switch (contestSkinType) {
            case "default":
            case "inline":
            case "swipe":
            case "comments":
            case "poll":
            default: {
                break;
            }
        }
        return null;
    }

    @Override
    public VoteButtonModel getCustomModel(String modelUid) {
        // Custom vote button models come from the shared defaults.
        return BelsatroContestFactory.super.getCustomModel(modelUid);
    }
}
