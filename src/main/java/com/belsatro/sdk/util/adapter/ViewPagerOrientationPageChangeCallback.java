package com.belsatro.sdk.util.adapter;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page change callback that keeps a ViewPager2's swipes apart from the scrolling of its pages:
 * while a swipe is dragged, the pager's parents (e.g. a bottom sheet) do not take the gesture over.
 */
public final class ViewPagerOrientationPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    private final ViewPager2 viewPager;

    private ViewPagerOrientationPageChangeCallback(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    public static void attach(ViewPager2 viewPager) {
        viewPager.registerOnPageChangeCallback(new ViewPagerOrientationPageChangeCallback(viewPager));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (viewPager.getParent() != null) {
            viewPager.getParent().requestDisallowInterceptTouchEvent(state == ViewPager2.SCROLL_STATE_DRAGGING);
        }
    }
}
