/*
 * Stores a contest as a Realm row keyed by its key, linking its configuration, overall vote
 * counts, image, video and style. The nested ContestState compares the current time with the
 * configuration's start and end, and isRunning builds on it, so the answer changes as time passes
 * without any write. Images go through BelsatroUtil's image helper via the
 * ImageIdentifierInterface hook.
 */
package com.belsatro.sdk.db.realm.model.contest;

import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.db.realm.model.ImageIdentifierInterface;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A contest: texts, type, skin, configuration and the vote counts of the whole contest.
 */
public class BelsatroContestData extends RealmObject implements ImageIdentifierInterface {

    /**
     * Where a contest is in time: no start set yet, before its start, running, or past its end.
     */
    public enum ContestState {
        SETUP, ANNOUNCED, RUNNING, FINISHED;

        /**
         * Checks in order: a missing config or start gives SETUP, a start still ahead gives
         * ANNOUNCED, an end reached or passed gives FINISHED, and anything else gives RUNNING.
         * Example: start 10:00, end 12:00 and now 12:00 gives FINISHED, since now is not before
         * the end.
         */
        public static ContestState getContestState(BelsatroContestData contest) {
            BelsatroContestConfig config = contest.getContestConfig();
            if (config == null || config.getStart() == null) {
                return SETUP;
            }

            // Reads the clock on each call, so two calls can return different states.
            Date now = new Date();
            if (now.before(config.getStart())) {
                return ANNOUNCED;
            }
            // With no end set, a started contest stays RUNNING.
            if (config.getEnd() != null && !now.before(config.getEnd())) {
                return FINISHED;
            }
            return RUNNING;
        }
    }

    @PrimaryKey
    private String key;
    private String title;
    private String text;
    private String contestType;
    private String skinType;
    private BelsatroContestConfig contestConfig;
    private VoteCountData voteCountData;
    private boolean votesHidden;
    private boolean renewEnabled;
    private BelsatroStyle style;
    private BelsatroImageData image;
    private BelsatroVideoData video;
    private String shareUrl;

    public BelsatroContestData() {
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getContestType() {
        return contestType;
    }

    public String getSkinType() {
        return skinType;
    }

    public BelsatroContestConfig getContestConfig() {
        return contestConfig;
    }

    public VoteCountData getVoteCountData() {
        return voteCountData;
    }

    public boolean isVotesHidden() {
        return votesHidden;
    }

    public boolean isRenewEnabled() {
        return renewEnabled;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    public BelsatroVideoData getVideo() {
        return video;
    }

    /**
     * Web address of the contest for sharing, or null.
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * True from the start itself up to, but not including, the end; false in SETUP.
     */
    public boolean isRunning() {
        return ContestState.getContestState(this) == ContestState.RUNNING;
    }

    @Override
    public ImageChooser getImageChooser() {
        return BelsatroUtil.image().getImageChooser(image);
    }
}
