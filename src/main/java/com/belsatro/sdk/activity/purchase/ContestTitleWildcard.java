/*
 * Supplies the {contest_title} text for ShopFormatter, reading the formatter's contest on each
 * call so a later assignment is seen. Falls back to "title" when there is no contest or no title.
 */
package com.belsatro.sdk.activity.purchase;

import com.belsatro.sdk.activity.purchase.BelsatroShopFragment.ShopWildcard;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;

class ContestTitleWildcard implements ShopWildcard {

    final ShopFormatter formatter;

    public ContestTitleWildcard(ShopFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public String get() {
        BelsatroContestData contest = formatter.contest;
        String title = contest != null ? contest.getTitle() : null;

        return title != null ? title : "title";
    }

}
