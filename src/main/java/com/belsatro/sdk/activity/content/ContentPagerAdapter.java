/*
 * Supplies the pages of a ViewPager2 for one content screen: an optional close page at position 0
 * followed by a single content page whose fragment is chosen from a content type string.
 * updateScreen takes the screen data, may replace a "screen" type with the type of its default
 * navigation link, styles the owning activity for that type and decides whether the close page
 * exists. createFragment then builds the page, asking a configurable factory before the built-in
 * type switch, and retries once with the error url from the arguments if no fragment is found. The
 * arguments bundle and content type are shared mutable state that createFragment may rewrite, and
 * showClosePage should be settled by updateScreen before the pager asks for its item count.
 */
package com.belsatro.sdk.activity.content;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.article.BelsatroArticleFragment;
import com.belsatro.sdk.activity.content.factory.BelsatroContentFragmentFactory;
import com.belsatro.sdk.activity.content.image.ImageFragment;
import com.belsatro.sdk.activity.content.image.upload.BelsatroSelectImageFragment;
import com.belsatro.sdk.activity.content.map.fragment.BelsatroMapFragment;
import com.belsatro.sdk.activity.content.share.ShareFragmentBelsatro;
import com.belsatro.sdk.activity.content.survey.SurveyFragment;
import com.belsatro.sdk.activity.consent.BelsatroConsentFragment;
import com.belsatro.sdk.activity.contest.BelsatroContestFragment;
import com.belsatro.sdk.activity.contest.create.CreateContestParticipantFragment;
import com.belsatro.sdk.activity.contest.vote.controls.BelsatroParticipantFragment;
import com.belsatro.sdk.activity.convention.ConventionFragment;
import com.belsatro.sdk.activity.convo.ConvoFragment;
import com.belsatro.sdk.activity.feed.BelsatroFeedFragment;
import com.belsatro.sdk.activity.image.upload.BelsatroUploadImageFragment;
import com.belsatro.sdk.activity.purchase.BelsatroShopFragment;
import com.belsatro.sdk.activity.sup.BelsatroSUPFragment;
import com.belsatro.sdk.db.realm.model.app.BelsatroNavigationData;
import com.belsatro.sdk.db.realm.model.app.BelsatroScreenData;
import com.belsatro.sdk.service.purchase.history.BelsatroPurchaseHistoryFragment;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.LinkEngine;

import campaign.CampaignClaimFragment;
import campaign.CampaignCodeFragment;
import video.VideoFragment;

import java.lang.ref.WeakReference;

public final class ContentPagerAdapter extends FragmentStateAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; every use checks for null, and
     * with no activity createFragment returns only a CloseFragment while updateScreen styles
     * nothing and leaves showClosePage as it was.
     */
    public final WeakReference<BelsatroScreenActivity> activityRef;

    /**
     * Bundle handed to the content fragment; createFragment creates it when null and may replace
     * it while following the error url.
     */
    public Bundle arguments;
    /**
     * Key for both the activity styling in updateScreen and the fragment switch in
     * createContentFragment; either method may rewrite it.
     */
    public String contentType;
    public BelsatroScreenData screenData;
    /**
     * Starts true, so before updateScreen runs the pager reports two pages with the close page
     * first.
     */
    public boolean showClosePage = true;

    public ContentPagerAdapter(BelsatroScreenActivity activity, FragmentActivity fragmentActivity, String type, Bundle arguments) {
        super(fragmentActivity);

        this.activityRef = new WeakReference<>(activity);
        this.arguments = arguments;
        this.contentType = type;
    }

    /**
     * Must run before the pager builds pages, since it sets showClosePage, which getItemCount and
     * createFragment read. Null screenData is allowed: the "screen" remap is skipped and the
     * swipe-to-close fallback becomes false.
     */
    public final void updateScreen(@Nullable BelsatroScreenData screenData) {
        this.screenData = screenData;

        // if we have just updated content, instead of nav item
        // we update content type from nav item
        if ("screen".equalsIgnoreCase(contentType) && screenData != null) {
            BelsatroNavigationData navItem = screenData.getDefaultNavItem();
            if (navItem != null) {
                // The nav item's internal url is parsed only to read its type; if that type is
                // null, all of the activity styling below is skipped.
                LinkEngine engine = BelsatroUtil.link(navItem.getInternalUrl());
                contentType = engine.getType();
            }
        }

        if (contentType != null) {
            // Null means the type did not decide; only then is the screen data's swipe-to-close
            // flag consulted.
            Boolean swipeToExit = null;
            BelsatroScreenActivity activity = activityRef.get();
            if (activity != null) {
                // Types not listed keep the activity's current look and leave swipeToExit null.
                switch (contentType) {
                    case "video":
                        activity.setHasToolbar(false);
                        activity.setFullScreen(true);
                        activity.setNavigationBarColor(Color.BLACK);
                        activity.setStatusBarColor(Color.BLACK);
                    break;
                    case "contest":
                    case "pending_purchase":
                        swipeToExit = false;
                        activity.setHasToolbar(true);
                    break;
                    case "map":
                    case "convention":
                        swipeToExit = false;
                    break;
                    case "edit_contest_participant":
                    case "survey":
                        // Both types share the soft input mode, but only a survey forbids
                        // swipe-to-close; edit_contest_participant still falls back to the screen
                        // data.
                        if (contentType.equals("survey")) {
                            swipeToExit = false;
                        }
                        activity.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                    case "select_location":
                    case "share":
                        // content is resized and soft input is always shown
                        activity.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        swipeToExit = true;
                        activity.setFullScreen(true);
                        activity.setHasTranslucentBackground(true);
                        activity.setHasToolbar(false);
                    break;
                    case "image":
                    case "participant":
                        activity.setHasToolbar(false);
                        swipeToExit = false;
                    break;
                    case "consent":
                        activity.setHasToolbar(false);
                        activity.setBackgroundColor(activity.getResources().getColor(R.color.belsatro_black_30));
                        swipeToExit = false;
                    break;
                    case "update":
                        activity.setBackgroundColor(activity.getResources().getColor(R.color.belsatro_black_30));
                        activity.setHasToolbar(false);
                    break;
                    case "upload_image":
                        // content is resized and soft input starts hidden
                        activity.getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_HIDDEN);
                        swipeToExit = false;
                        activity.setHasDoneButton(true);
                        activity.setHasToolbar(true);
                    break;
                    // Last case of the switch, so the missing break has no fall-through effect.
                    case "select_image":
                    activity.setHasDoneButton(true);
                }

                // Example: type "web" with screenData marked swipe-to-close gives true; with no
                // screenData it gives false.
                if (swipeToExit == null) {
                    swipeToExit = screenData != null ? screenData.isSwipeToClose() : false;
                }

                // A bottom navigation bar always overrides swipe-to-close: "share" sets true, but
                // if the screen has a bottom nav the close page is dropped and the pager has one
                // page.
                if (swipeToExit && screenData != null && screenData.getBottomNav() != null) {
                    swipeToExit = false;
                }

                // getItemCount and createFragment read this value, so changing it also shifts
                // which position holds the content.
                showClosePage = swipeToExit;
                activity.setHasClosingPage(showClosePage);
                activity.checkToolbarAutoHide(contentType);
            }
        }
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        BelsatroScreenActivity activity = activityRef.get();
        if (activity == null) {
            return new CloseFragment();
        }

        BelsatroContentFragment fragment = null;
        if (showClosePage && position == 0) {
            fragment = new CloseFragment();
        } else {
            // Guarantees a non-null bundle for the factory and the fragment, so the error-url
            // fallback below can read it.
            if (arguments == null) {
                arguments = new Bundle();
            }
            fragment = createContentFragment(activity, contentType, arguments);
        }
        
        // Reached with a null fragment for a null or unknown type, for "shop" without a shop
        // manager, and for types such as "update" or "screen" that have no case in the built-in
        // switch and so only a factory can supply.
        if (fragment == null && arguments != null) {
            // No content found for the internal url. Let's try the error url instead.
            // Error url is set for the bundle to say the intent_internal_url was parsed from the intent_error_internal_url
            String errorUrl = arguments.getString("intent_error_internal_url");
            // is valid link?
            if (!TextUtils.isEmpty(errorUrl)) {
                // repack internal url to bundle as the real url
                arguments.putString("intent_error_internal_url", null);
                arguments.putString("intent_internal_url", errorUrl);

                // get content type from parsed url
                LinkEngine engine = BelsatroUtil.link(errorUrl);
                // contentType is changed on the adapter itself, so later calls also use the error
                // url's type. Because the error url was cleared just above, the recursive call
                // finds it empty and does not retry again, so at most one retry happens.
                contentType = engine.getType();

                // update arguments from the url
                arguments = engine.updateDataFromUrl(arguments);

                // navigate again with new data
                return createFragment(position);
            }
        }

        // add content as a listener to the activity
        activity.addContentListener(fragment);

        // give the fragment the arguments unless it already has its own
        if (arguments != null && fragment != null) {
            // A factory-made fragment may already carry its own arguments; otherwise the fragment
            // receives the very Bundle object this adapter holds.
            if (fragment.getArguments() == null) {
                fragment.setArguments(arguments);
            }
        }

        // if failed to create content, use close fragment instead
        return fragment != null ? fragment : new CloseFragment();
    }

    @Override
    public final int getItemCount() {
        // Two pages when the close page is present, else one; createFragment returns content for
        // every position except a close-page position 0, so there is never more than one content
        // page.
        return showClosePage ? 2 : 1;
    }

    /**
     * Static so it can be used without an adapter instance; returns null for a null type or for
     * any type that neither the factory nor the switch handles.
     */
    public static BelsatroContentFragment createContentFragment(Context context, String type, Bundle arguments) {
        if (type == null) {
            return null;
        }

        BelsatroContentFragment contentFragment;

        // The factory from settings is asked first, so it can override any built-in type or add
        // new ones; a null result from it falls through to the switch.
        BelsatroContentFragmentFactory contentFragmentFactory = BelsatroSettings.factory().getContentFactory();
        if (contentFragmentFactory != null) {
            contentFragment = contentFragmentFactory.makeContentFragment(context, type, arguments);
        } else {
            contentFragment = null;
        }

        if (contentFragment == null) {
            switch (type) {
                case "feed":
                    contentFragment = new BelsatroFeedFragment();
                break;
                case "image":
                    contentFragment = new ImageFragment();
                break;
                case "select_image":
                    contentFragment = new BelsatroSelectImageFragment();
                break;
                case "upload_image":
                    contentFragment = new BelsatroUploadImageFragment();
                break;
                case "map":
                    contentFragment = new BelsatroMapFragment();
                break;
                case "video":
                    contentFragment = new VideoFragment();
                break;
                case "shop":
                    // Without a configured shop manager, "shop" yields null, which createFragment
                    // turns into the error-url retry or a CloseFragment.
                    if (BelsatroSettings.config().getShopManager() != null) {
                        contentFragment = new BelsatroShopFragment();
                    }
                break;
                case "convo":
                    contentFragment = new ConvoFragment();
                break;
                case "participant":
                    contentFragment = new BelsatroParticipantFragment();
                break;
                case "article":
                    contentFragment = new BelsatroArticleFragment();
                break;
                case "sup":
                    contentFragment = new BelsatroSUPFragment();
                break;
                case "edit_contest_participant":
                    contentFragment = new CreateContestParticipantFragment();
                break;
                case "web":
                    contentFragment = new BelsatroWebFragment();
                break;
                case "share":
                    contentFragment = new ShareFragmentBelsatro();
                break;
                case "campaign":
                    contentFragment = new CampaignCodeFragment();
                break;
                case "pending_purchase":
                    contentFragment = new BelsatroPurchaseHistoryFragment();
                break;
                case "survey":
                    contentFragment = new SurveyFragment();
                break;
                case "select_location":
                    contentFragment = new SelectLocationFragment();
                break;
                case "consent":
                    contentFragment = new BelsatroConsentFragment();
                break;
                case "contest":
                    contentFragment = new BelsatroContestFragment();
                break;
                case "convention":
                    contentFragment = new ConventionFragment();
                break;
                case "local-campaign":
                    contentFragment = new CampaignClaimFragment();
                break;
            }
        }
        return contentFragment;
    }
}
