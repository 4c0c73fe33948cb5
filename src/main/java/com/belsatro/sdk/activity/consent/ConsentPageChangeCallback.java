/*
 * Keeps the consent screen's page indicator on the side of the current page.
 * BelsatroConsentFragment registers this callback on its pager, and the callback reads
 * pageIndicator from that fragment on each page selection.
 */
package com.belsatro.sdk.activity.consent;

import android.view.Gravity;

import androidx.viewpager2.widget.ViewPager2;

import com.belsatro.sdk.util.engine.BelsatroUtil;

class ConsentPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    final BelsatroConsentFragment consentFragment;

    public ConsentPageChangeCallback(BelsatroConsentFragment fragment) {
        this.consentFragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Align right on the second page, left otherwise
        if(position == 1) {
            BelsatroUtil.view(this.consentFragment.pageIndicator).setGravity(Gravity.RIGHT);
        } else {
            BelsatroUtil.view(this.consentFragment.pageIndicator).setGravity(Gravity.LEFT);
        }
    }
}
