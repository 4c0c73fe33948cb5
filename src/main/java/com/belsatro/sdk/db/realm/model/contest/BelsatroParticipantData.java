/*
 * Stores one contest participant as a Realm row keyed by its own key, with contestKey pointing
 * back to its contest by key rather than by a link. Its vote counts sit in a linked VoteCountData
 * that setVoteCountData can replace. getContestParticipant looks a participant up by key in a
 * given Realm, and getImageChooser hands the image to BelsatroUtil's image helper.
 */
package com.belsatro.sdk.db.realm.model.contest;

import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.db.realm.model.ImageIdentifierInterface;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A participant of a contest.
 */
public class BelsatroParticipantData extends RealmObject implements ImageIdentifierInterface {
    @PrimaryKey
    private String key;
    private String contestKey;
    private String title;
    private String description;
    private String articleKey;
    private String numberString;
    private int runningNumber;
    private VoteCountData voteCountData;
    private BelsatroImageData image;
    private BelsatroVideoData video;
    private BelsatroStyle style;
    /** The user's own entry (an upload of theirs). */
    private boolean mine;

    public BelsatroParticipantData() {
    }

    public String getKey() {
        return key;
    }

    public String getContestKey() {
        return contestKey;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArticleKey() {
        return articleKey;
    }

    public String getNumberString() {
        return numberString;
    }

    public int getRunningNumber() {
        return runningNumber;
    }

    public VoteCountData getVoteCountData() {
        return voteCountData;
    }

    public BelsatroImageData getImage() {
        return image;
    }

    public BelsatroVideoData getVideo() {
        return video;
    }

    public BelsatroStyle getStyle() {
        return style;
    }

    /**
     * Replaces only the link; on a managed object this must run inside a Realm write transaction.
     */
    public void setVoteCountData(VoteCountData voteCountData) {
        this.voteCountData = voteCountData;
    }

    @Override
    public ImageChooser getImageChooser() {
        return BelsatroUtil.image().getImageChooser(image);
    }

    /**
     * Returns the first row whose key field equals participantKey, or null when none is stored;
     * the Realm must be open on the calling thread.
     */
    public static BelsatroParticipantData getContestParticipant(Realm realm, String participantKey) {
        return realm.where(BelsatroParticipantData.class).equalTo("key", participantKey).findFirst();
    }
}
