/*
 * Supplies the consent pager with up to two BelsatroConsentPageFragment pages, one for the primary
 * type and one for the interest type. It counts and types the pages from the hasPrimary and
 * hasInterest flags of the owning fragment. Each page receives its consent_type and the owner's
 * intent_belsatro_key as arguments, and it is also stored in the owner's pages map under its
 * position.
 */
package com.belsatro.sdk.activity.consent;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

class ConsentPagerAdapter extends FragmentStateAdapter {
    final BelsatroConsentFragment consentFragment;

    public ConsentPagerAdapter(BelsatroConsentFragment fragment, Fragment that) {
        super(that);
        this.consentFragment = fragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        BelsatroConsentPageFragment f = new BelsatroConsentPageFragment();

        Bundle bundle = new Bundle();
        // With both types, position 0 is primary and position 1 is interest.
        if(this.consentFragment.hasInterest && this.consentFragment.hasPrimary) {
            if(position == 1) {
                bundle.putString("consent_type", "interest");
            } else {
                bundle.putString("consent_type", "primary");
            }
        } else {
            // With only one flag set there is a single page of that type. With neither flag set,
            // the count is 0, so no page is created.
            if (this.consentFragment.hasPrimary) {
                bundle.putString("consent_type", "primary");
            }
            if(this.consentFragment.hasInterest) {
                bundle.putString("consent_type", "interest");
            }
        }
        Bundle args = this.consentFragment.getArguments();
        bundle.putString("intent_belsatro_key", args != null ? args.getString("intent_belsatro_key") : null);

        f.setArguments(bundle);
        // A page re-created at the same position replaces the earlier entry in the map.
        this.consentFragment.pages.put(position, f);
        return f;
    }

    @Override
    public int getItemCount() {
        // Gives 0, 1 or 2, matching the types chosen in createFragment.
        int count = 0;
        if(this.consentFragment.hasPrimary) {
            count++;
        }
        if(this.consentFragment.hasInterest) {
            count++;
        }

        return count;
    }
}
