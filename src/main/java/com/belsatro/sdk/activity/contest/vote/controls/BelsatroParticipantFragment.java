/*
 * Shows contest participants in a ViewPager2, with a top overlay, a bottom overlay and a bottom
 * sheet that holds per-participant controls, an info article and story text. updateContent builds
 * a ContestDataLoader once. Its data callback picks basic or rating controls from the contest's
 * rating config, attaches their fragments, fills the adapter in sorted order and jumps to the
 * requested participant. Page callbacks and the loader both lead to onParticipantSelected, which
 * updates the controls on each call but reloads the article and story only when the participant
 * key changes. updateLayoutSizes derives the peek height and scrollOffset from measured views, and
 * updateTranslation and toggleOverlay move the overlays using that shared state.
 */
package com.belsatro.sdk.activity.contest.vote.controls;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.contest.vote.participant.ParticipantAdapter;
import com.belsatro.sdk.db.realm.model.article.BelsatroArticleData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.OnBackListener;
import com.belsatro.sdk.util.adapter.ViewPagerOrientationPageChangeCallback;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.scroll.BelsatroNestedScrollView;
import com.belsatro.sdk.util.view.article.BelsatroArticleView;
import com.belsatro.sdk.util.view.contest.ContestDataLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.concurrent.TimeUnit;

/**
 * Implements OnBackListener so that a back press first collapses an open bottom sheet, returning
 * false when there is nothing to collapse.
 */
public class BelsatroParticipantFragment extends BelsatroContentFragment implements OnBackListener {

    public ViewPager2 viewPager;

    public ParticipantAdapter adapter;

    public ViewGroup topOverlay;
    public ViewGroup bottomOverlay;

    public ViewGroup topControlsContainer;
    public ViewGroup bottomControlsContainer;
    public ViewGroup scrollControlsContainer;

    public BelsatroNestedScrollView bottomScrollView;
    public View bottomScrollContent;
    public TextView storyText;

    public BottomSheetBehavior bottomSheet;

    /**
     * Key of the participant whose info is shown. It is null until the first selection, and on
     * each data load it is preferred over the intent's participant key.
     */
    public String participantKey;

    /**
     * Pager height minus bottom overlay height, set in updateLayoutSizes. It serves as the lower
     * bound in updateTranslation's formula and is compared against the bottom translation while
     * paging.
     */
    public int scrollOffset;
    /**
     * Flipped by taps on a page. While false, both page-scroll and sheet-slide translation of the
     * overlays are skipped.
     */
    public boolean overlayVisible = true;
    /**
     * Cleared inside the delayed initial-state pass of updateLayoutSizes, so the sheet's starting
     * state is applied once per fragment instance.
     */
    public boolean needsInitialState = true;

    public BelsatroContestData contestData;
    public ContestDataLoader dataLoader;
    public BelsatroParticipantControls controls;
    public BelsatroArticleView infoArticleView;

    /**
     * Returns null when the fragment has no arguments. A null or empty key makes
     * onParticipantSelected return without doing anything.
     */
    public final String getContestKey() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        return args.getString("intent_contest_key");
    }

    /**
     * Flips overlayVisible first, so the branches act on the new state and the return value is the
     * new state. Both animators are built in the hide direction: the top slides up by its height
     * and fades out, and the bottom slides down by its height. Showing plays them in reverse.
     */
    public final boolean toggleOverlay() {

        overlayVisible = !overlayVisible;

        final long duration;

        ObjectAnimator top = ObjectAnimator.ofPropertyValuesHolder(
                topOverlay, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -topOverlay.getHeight()),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
        top.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator bottom = ObjectAnimator.ofPropertyValuesHolder(
                bottomOverlay, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, bottomOverlay.getHeight()));
        bottom.setInterpolator(new AccelerateDecelerateInterpolator());

        // Showing: the hide animations run in reverse over 200 ms, while the sheet slides back up
        // from the bottom overlay height over 400 ms.
        if (overlayVisible) {
            duration = 200;
            top.setDuration(duration);
            top.reverse();

            bottom.setDuration(duration);
            bottom.reverse();

            ObjectAnimator scroll = ObjectAnimator.ofPropertyValuesHolder(
                    bottomScrollView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, bottomOverlay.getHeight(), 0));
            scroll.setInterpolator(new AccelerateDecelerateInterpolator());
            scroll.setDuration(400);
            scroll.start();

        } else {
            // Hiding: the sheet is collapsed first, then the overlays slide out over 400 ms and
            // the sheet moves down by the bottom overlay height in 200 ms.
            duration = 400;
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

            top.setDuration(duration);
            top.start();

            bottom.setDuration(duration);
            bottom.start();

            ObjectAnimator scroll = ObjectAnimator.ofPropertyValuesHolder(
                    bottomScrollView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, bottomOverlay.getHeight()));
            scroll.setInterpolator(new AccelerateDecelerateInterpolator());
            scroll.setDuration(200);
            scroll.start();
        }

        return overlayVisible;
    }

    @Override
    public final int getLayout() {
        return R.layout.belsatro_participant_fragment;
    }

    @Override
    public final boolean onBackPressed() {
        // Consumes the press in any non-collapsed state (expanded, dragging, settling or hidden)
        // and collapses the sheet in that case.
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    @Override
    public final void onLayoutCreated(View rootView, Bundle savedInstanceState) {
        bottomOverlay = findViewById(R.id.belsatro_participant_fragment_bottom_overlay);
        bottomScrollView = findViewById(R.id.belsatro_participant_fragment_bottom_scroll_view);
        viewPager = findViewById(R.id.belsatro_participant_fragment_view_pager);
        topOverlay = findViewById(R.id.belsatro_participant_fragment_top_overlay);

        storyText = findViewById(R.id.belsatro_participant_fragment_story_text);
        // Stays hidden until a participant with a non-empty description is selected.
        storyText.setVisibility(View.GONE);

        bottomScrollContent = findViewById(R.id.belsatro_participant_fragment_bottom_scroll_content_layout);
        topControlsContainer = findViewById(R.id.belsatro_participant_fragment_top_controls_container);
        bottomControlsContainer = findViewById(R.id.belsatro_participant_fragment_bottom_controls_container);
        scrollControlsContainer = findViewById(R.id.belsatro_participant_fragment_scroll_controls_container);

        infoArticleView = findViewById(R.id.belsatro_participant_fragment_info_article);
        infoArticleView.setThumbnails(false);
        // Recolours the bottom scroll content each time the info article's data changes.
        infoArticleView.setOnDataChangeListener(this::updateBackground);

        adapter = new ParticipantAdapter();
        // The adapter starts with the current overlay state, and taps on a page layout call
        // toggleOverlay.
        adapter.overlayVisible = overlayVisible;
        adapter.onLayoutClickListener = this::toggleOverlay;

        viewPager.setAdapter(adapter);
        ViewPagerOrientationPageChangeCallback.attach(viewPager);
        viewPager.setOffscreenPageLimit(3);
        // Unregistering first stops the same callback from being registered twice if this method
        // runs again on this instance.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        // The bottom scroll view is the bottom sheet. Its slide offset drives the overlay
        // positions through updateTranslation.
        bottomSheet = BottomSheetBehavior.from(bottomScrollView);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Reset the scroll fragment's state once the sheet is collapsed or hidden
                if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                        newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (controls != null && controls instanceof RatingParticipantControls) {
                        ((RatingParticipantControls) controls).scrollFragment.resetState();
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                updateTranslation(slideOffset);
            }
        });

        // Tapping the touch layout toggles the sheet: any non-collapsed state collapses it, and a
        // collapsed sheet expands.
        findViewById(R.id.belsatro_participant_fragment_bottom_touch_layout).setOnClickListener(view -> {
            if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Sizes depend on the measured overlay height, so they are recomputed on every layout
        // change of the bottom overlay.
        bottomOverlay.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            updateLayoutSizes();
        });
        // Update the sizes again after a short delay
        BelsatroWorkService.runOnUiThreadDelayed(this::updateLayoutSizes, 200);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Recomputes sizes 300 ms after resume, using the view heights at that moment.
        BelsatroWorkService.runOnUiThreadDelayed(this::updateLayoutSizes, 300);
    }

    @Override
    public boolean onUpClick() {
        return OnBackListener.super.onUpClick();
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        final String contestKey = getContestKey();
        // The loader and its listener are built once. Later calls only trigger load() again, and
        // the same callback receives each result.
        if (dataLoader == null) {
            dataLoader = ContestDataLoader.init(activity, contestKey)
                    .setDataUpdateInterval(TimeUnit.HOURS.toMillis(8))
                    .setParticipantOrder(FetchContestParticipants.ParticipantOrder.RUNNING_NUMBER)
                    .setNeedsVoteListener(true)
                    .setOnDataListener((contest, participants) -> {

                        // Stored before the guard, so contestData is updated even when the contest
                        // is null or the fragment has no context.
                        contestData = contest;
                        if (getContext() == null || contest == null) {
                            return;
                        }

                        // The controls type is chosen once, from the first contest that arrives
                        // with a context. With no rating config it is BasicParticipantControls,
                        // otherwise RatingParticipantControls. Later loads keep that choice even
                        // if the config changes.
                        if (controls == null) {
                            BelsatroRatingConfig rating = contest.getContestConfig().getRating();
                            if (rating == null) {
                                controls = new BasicParticipantControls();
                            } else {
                                controls = new RatingParticipantControls();
                            }

                            // Each container is emptied and then receives the controls' fragment,
                            // which is given this fragment's arguments. A null fragment leaves the
                            // container empty.
                            Fragment fragment = controls.attachTop();
                            topControlsContainer.removeAllViews();
                            if (fragment != null) {
                                fragment.setArguments(getArguments());
                                replaceFragment(topControlsContainer.getId(), fragment, false);
                            }

                            fragment = controls.attachBottom();
                            bottomControlsContainer.removeAllViews();
                            if (fragment != null) {
                                fragment.setArguments(getArguments());
                                replaceFragment(bottomControlsContainer.getId(), fragment, false);
                            }

                            fragment = controls.attachScroll();
                            scrollControlsContainer.removeAllViews();
                            if (fragment != null) {
                                fragment.setArguments(getArguments());
                                replaceFragment(scrollControlsContainer.getId(), fragment, false);
                            }
                        }

                        // The adapter is rebuilt from scratch on every load, after the participant
                        // list is sorted in place.
                        adapter.clear();
                        BelsatroVoteService.sortParticipants(contest, participants, 0);

                        // Finds the index to show. The currently selected key wins over the
                        // intent's key, so a reload keeps the same participant. If several
                        // participants share a key the last match wins, and if none match the
                        // pager keeps its current item.
                        Integer position = null;
                        String key = participantKey;
                        if (key == null) {
                            key = arguments.getString("intent_participant_key");
                        }
                        for (int i = 0; i < participants.size(); i++) {
                            BelsatroParticipantData participant = participants.get(i);
                            d("P[%s]: %d", participant.getTitle(), i);
                            adapter.add(participant.getKey(), participant);
                            if (CTextUtils.isSame(key, participant.getKey())) {
                                position = i;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        if (position != null) {
                            d("setCurrentPosition: %s", position);
                            viewPager.setCurrentItem(position, false);
                        }

                        // Runs even when no position matched, so the controls are refreshed for
                        // whatever page is current.
                        onParticipantSelected(viewPager.getCurrentItem());
                    });
        }
        dataLoader.load();
    }

    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Handles only selections reported while the pager is idle. During a drag or settle,
            // onPageScrolled and the idle state change do the selecting.
            if (viewPager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) {
                onParticipantSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Move the overlays out of the way while paging between participants

            if (!overlayVisible) {
                return;
            }
            // Any drag or settle collapses a sheet that is open.
            if (viewPager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) {
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            // Overlays sit in place at offset 0 and are furthest out at 0.5. Example with a 200 px
            // bottom overlay: at offset 0.25, forwardPos = 0.5, revPos = 0.5 and tweakPos = 0.25,
            // so each overlay moves 2*200*0.25 = 100 px. At 0.5 they move 400 px, and at 0 they
            // move none.
            if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                float forwardPos = Math.abs(positionOffset - 0.5f) * 2;
                float revPos = 1 - forwardPos;
                float tweakPos = (float) Math.pow(revPos, 2);

                int translationY = (int) (2 * bottomOverlay.getHeight() * tweakPos);
                translationY = (Math.abs(translationY) == scrollOffset) ? 0 : translationY;
                bottomOverlay.setTranslationY(translationY);

                translationY = (int) (2 * bottomOverlay.getHeight() * tweakPos);
                topOverlay.setTranslationY(-translationY);
            }

            // Past the halfway point the next page counts as the one in view. The participant
            // therefore switches mid-swipe whenever that page's key differs from participantKey.
            if (positionOffset >= 0.5f) {
                position++;
            }
            final BelsatroParticipantData participantData = adapter.getItem(position);
            if (participantData != null && !CTextUtils.isSame(participantKey, participantData.getKey())) {
                onParticipantSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling to idle reselects the current item. This refreshes the controls even when
            // the key is unchanged.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                onParticipantSelected(viewPager.getCurrentItem());
            }
        }
    };

    /**
     * A null article gets the belsatro_black_50 colour resource. Otherwise the style's hex
     * background is used when it is non-empty, and the fallback is the same colour read through
     * BelsatroSettings.
     */
    public final void updateBackground(BelsatroArticleData article) {
        if (article == null) {
            bottomScrollContent.setBackgroundResource(R.color.belsatro_black_50);
            return;
        }

        int background = BelsatroSettings.getColor(R.color.belsatro_black_50);
        BelsatroStyle style = article.getStyle();
        if (style != null) {
            String hexBackground = style.getBgColor();
            if (!CTextUtils.isEmpty(hexBackground)) {
                background = BelsatroUtil.color().hexToColor(hexBackground);
            }
        }
        bottomScrollContent.setBackgroundColor(background);
    }

    /**
     * Example: a 1000 px pager and a 200 px bottom overlay give scrollOffset 800, a peek height of
     * 200 and a content minimum height of 800 - 200 = 600. The sheet view's height is the pager
     * height minus the peek-height dimension resource.
     */
    public final void updateLayoutSizes() {
        scrollOffset = viewPager.getHeight() - bottomOverlay.getHeight();
        int overlayHeight = bottomOverlay.getHeight();
        bottomSheet.setPeekHeight(overlayHeight);

        Resources res = BelsatroSettings.getContext().getResources();
        int dimens = res.getDimensionPixelSize(R.dimen.vote_bottom_sheet_peek_height);
        final int visibleSize = viewPager.getHeight() - dimens;

        BelsatroUtil.view(bottomScrollView).setViewHeight(visibleSize);
        BelsatroUtil.view(infoArticleView).setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        int total = scrollOffset - bottomOverlay.getHeight();
        bottomScrollContent.setMinimumHeight(total);

        // After a 300 ms delay, once controls and contest data may have loaded, the sheet is
        // expanded only when the contest has sub-ratings and rating controls are attached. In
        // every other case it is collapsed.
        if (needsInitialState) {
            BelsatroWorkService.runOnUiThreadDelayed(() -> {

                needsInitialState = false;

                // handle initial fragment positions

                boolean isRatingFragment = controls instanceof RatingParticipantControls;
                boolean hasSubRating = false;
                BelsatroContestData contest = contestData;
                if (contest != null) {
                    BelsatroRatingConfig rating = contest.getContestConfig().getRating();
                    if (rating != null) {
                        hasSubRating = rating.hasSubRatings();
                    }
                }

                if (hasSubRating && isRatingFragment) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    updateTranslation(1);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    updateTranslation(0);
                }
            }, 300);
        }
    }

    /**
     * Maps the sheet's slide offset s onto both overlays as total = (max - min)*s - min*s, where
     * max is the root layout height and min is scrollOffset. Example: with a 1000 px layout and
     * scrollOffset 800, s = 1 gives 200 - 800 = -600, so both overlays move up 600 px. At s = 0
     * both stay at 0.
     */
    public final void updateTranslation(float slideOffset) {

        // When the overlays are hidden they stay where toggleOverlay put them.
        if (!overlayVisible) {
            return;
        }
        if (layout == null) {
            return;
        }

        int max = layout.getHeight();
        int min = scrollOffset;

        float toAddMax = (max - min) * slideOffset;
        float toSubMin = min * slideOffset;
        int total = (int) -(toSubMin - toAddMax);

        bottomOverlay.setTranslationY(total);
        topOverlay.setTranslationY(total);
    }

    /**
     * Returns early when there is no contest key, the position is out of range, there is no
     * context, or the item or the contest data is not yet loaded.
     */
    public final void onParticipantSelected(int position) {
        if (CTextUtils.isEmpty(getContestKey())) {
            return;
        }
        if (adapter.getRealItemCount() <= position) {
            return;
        }

        final BelsatroContestData contest = contestData;
        final BelsatroParticipantData participantData = adapter.getItem(position);
        if (getContext() == null || participantData == null || contest == null) {
            return;
        }

        // Controls are refreshed on every call, before the same-key check, so reselecting the
        // current participant still updates them.
        controls.updateControls(contest, participantData, position);

        if (CTextUtils.isSame(participantKey, participantData.getKey())) {
            return;
        }

        d("setCurrentPosition: %s participant: %s", position, participantData.getKey());
        participantKey = participantData.getKey();
        // An empty article key clears the info view and makes it INVISIBLE, so it still takes its
        // space. Otherwise the article is loaded by its key.
        final String articleKey = participantData.getArticleKey();
        if (CTextUtils.isEmpty(articleKey)) {
            infoArticleView.update((BelsatroArticleData) null);
            infoArticleView.setVisibility(View.INVISIBLE);
        } else {
            infoArticleView.setThumbnails(false);
            infoArticleView.setVisibility(View.VISIBLE);
            infoArticleView.update(articleKey);
        }

        if (!CTextUtils.isEmpty(participantData.getDescription())) {
            storyText.setVisibility(View.VISIBLE);
            storyText.setText(participantData.getDescription());
        }
    }

}
