package com.belsatro.sdk.util.adapter;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page change callback that keeps a ViewPager2's swipes apart from the scrolling of its pages.
 */
public final class ViewPagerOrientationPageChangeCallback {

    private ViewPagerOrientationPageChangeCallback() {
    }

    public static void attach(ViewPager2 viewPager) {
        throw new UnsupportedOperationException("J20 participant pager paging");
    }
}
