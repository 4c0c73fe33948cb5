package com.belsatro.sdk.db.realm.model.contest;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The ranks of an ordering contest: the votes each rank gives, and their style.
 */
public class BelsatroContestOrderingData extends RealmObject {
    private RealmList<BelsatroContestOrderingPositionData> positions;
    private BelsatroStyle positionStyle;

    public BelsatroContestOrderingData() {
    }

    public RealmList<BelsatroContestOrderingPositionData> getPositions() {
        return positions;
    }

    public BelsatroStyle getPositionStyle() {
        return positionStyle;
    }
}
