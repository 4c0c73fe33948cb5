/*
 * Supplies the {participant_title} text for ShopFormatter, reading the formatter's participant on
 * each call so a later assignment is seen. Falls back to "participant" when there is no
 * participant or no title.
 */
package com.belsatro.sdk.activity.purchase;

import com.belsatro.sdk.activity.purchase.BelsatroShopFragment.ShopWildcard;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;

class ParticipantTitleWildcard implements ShopWildcard {

    final ShopFormatter formatter;

    public ParticipantTitleWildcard(ShopFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public String get() {
        BelsatroParticipantData participant = formatter.participant;
        String title = participant != null ? participant.getTitle() : null;

        return title != null ? title : "participant";
    }

}
