/*
 * Shows one selected map marker in a bottom sheet: title, optional description and image, a
 * favourite toggle and, when the marker has an article, the article view. onLayoutCreated binds
 * the views and sets up the BottomSheetBehavior hidden, with an 80 dp peek and fitToContents off.
 * showMarker fills the views, records hasArticle and location, then calls setSheetExpanded(true).
 * hasArticle is shared with sheetCallback, which hides the sheet on a downward drag when there is
 * no article. The navigate button opens a geo: URI built from the location that showMarker stored.
 */
package com.belsatro.sdk.activity.content.map.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.activity.content.text.BelsatroTextView;
import com.belsatro.sdk.activity.favourite.BelsatroFavouriteView;
import com.belsatro.sdk.db.realm.model.article.BelsatroArticleData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapPoint;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.article.BelsatroArticleView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Locale;

public class BelsatroMapBottomSheetFragment extends BelsatroContentFragment {

    /**
     * Passed to setViewHeight so the sheet spans its parent. With fitToContents off, the half
     * expanded position is a fraction of that height.
     */
    public static final int SHEET_HEIGHT = ViewGroup.LayoutParams.MATCH_PARENT;

    public BottomSheetBehavior sheetBehavior;
    public BelsatroArticleView articleView;
    public BelsatroFavouriteView favouriteView;
    public BelsatroTextView titleView;
    public BelsatroTextView descView;
    public ImageView imageView;
    public ImageView navigateButton;
    public View shadowView;
    /**
     * Set by showMarker. It decides between half expanded (article) and collapsed (no article),
     * and whether a downward drag hides the sheet.
     */
    public boolean hasArticle;
    /**
     * Assigned by the parent map fragment before this fragment's content is updated. True hides
     * the navigate button.
     */
    public boolean hasNativeNavigation;
    /**
     * Stays null until showMarker sees a first point, and onNavigateClick does nothing while it is
     * null. A later marker without a point leaves the previous value in place.
     */
    public LatLng location = null;

    public BelsatroMapBottomSheetFragment() {
        hasNativeNavigation = false;
        hasArticle = false;
    }

    @Override
    public final int getLayout() {
        return R.layout.belsatro_map_sheet_layout;
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle viewInstanceState) {
        // navigateButton comes from onLayoutCreated, so this method depends on that having run.
        // The listener is still attached even when the button is hidden.
        if (hasNativeNavigation) {
            navigateButton.setVisibility(View.GONE);
        }
        navigateButton.setOnClickListener(this::onNavigateClick);
    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstance) {
        articleView = findViewById(R.id.content_map_article);

        shadowView = findViewById(R.id.sheet_top_shadow);

        imageView = findViewById(R.id.content_bottom_sheet_img);
        descView = findViewById(R.id.content_bottom_sheet_decs_view);
        titleView = findViewById(R.id.content_bottom_sheet_title_view);
        favouriteView = findViewById(R.id.content_bottom_sheet_favourite_view);
        navigateButton = findViewById(R.id.content_bottom_sheet_navigation_button);

        FrameLayout bottomSheet = findViewById(R.id.content_map_sheet);
        // BottomSheetBehavior.from throws if the FrameLayout has no BottomSheetBehavior in a
        // CoordinatorLayout parent, so the layout file must provide one.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setHideable(true);

        BelsatroUtil.view(bottomSheet).setViewHeight(SHEET_HEIGHT);

        sheetBehavior.addBottomSheetCallback(sheetCallback);
        // The sheet starts hidden and only appears once showMarker runs.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The 80 dp peek is the visible height in the collapsed state, which setSheetExpanded uses
        // for markers without an article.
        sheetBehavior.setPeekHeight(BelsatroUtil.view().dpToPx(80.0F));
        // Turning fitToContents off enables STATE_HALF_EXPANDED, which setSheetExpanded uses for
        // markers with an article.
        sheetBehavior.setFitToContents(false);

        int navigationHeight = BelsatroUtil.view().getNavigationBarHeight();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) articleView.getLayoutParams();
        // The article view's bottom margin is derived from the navigation bar height, passed
        // through dpToPx.
        params.bottomMargin = BelsatroUtil.view().dpToPx(navigationHeight);
    }

    public final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int newState) {
            // Clearing the article when hidden means a later marker without an article does not
            // show the previous one's content.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                articleView.update((BelsatroArticleData) null);
            }
            // The top shadow shows in every state except fully expanded.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                shadowView.setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSlide(View view, float slideOffset) {
            d("onSlide %f", slideOffset);
            // slideOffset is negative only while the sheet is between collapsed and hidden.
            // Without an article, a drag down from collapsed or half expanded hides the sheet.
            if (!hasArticle && slideOffset < 0) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    if (sheetBehavior != null) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                }
            }
        }
    };

    public final void showMarker(BelsatroMapMarkerData data) {
        if (data == null) {
            return;
        }

        // The first point becomes the target of the navigate button.
        BelsatroMapPoint point = data.getPoints().first();
        if (point != null) {
            location = new LatLng(point.getLat(), point.getLon());
        }

        if (data.getArticle() != null) {
            hasArticle = true;
            articleView.setThumbnails(false);
            // Thumbnails are switched off before the article is bound. Nested scrolling is then
            // enabled so the article's list can scroll together with the sheet.
            articleView.update(data.getArticle());
            articleView.setRecyclerNestedScrollingEnabled(true);
        } else {
            hasArticle = false;
            // The sheet's views are reused for every marker, so each branch below resets what a
            // previous marker set.
            articleView.update((BelsatroArticleData) null);
        }

        titleView.setText(data.getTitle());
        // An empty or null description hides the view, so no blank row is left.
        if (CTextUtils.isEmpty(data.getDescription())) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(data.getDescription());
            descView.setVisibility(View.VISIBLE);
        }

        if (data.getImage() == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            BelsatroUtil.image().getImageChooser(data.getImage()).to(imageView);
        }

        // The favourite state is keyed by the type "mapItem" plus the marker key.
        // updateFavouriteState must follow the key change so the star reflects this marker.
        favouriteView.type = "mapItem";
        favouriteView.parentKey = data.getKey();
        favouriteView.updateFavouriteState();

        setSheetExpanded(true);
    }

    /**
     * true half expands the sheet with an article and collapses it without one; false hides it. Each call is skipped
     * while sheetBehavior is null, which is the case before the layout exists.
     */
    public final void setSheetExpanded(boolean isShowing) {
        if (isShowing) {
            // The sheet need to expand only half way when there is an article visible
            if (hasArticle) {
                if (sheetBehavior != null) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                }
            } else {
                if (sheetBehavior != null) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        } else {
            if (sheetBehavior != null) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    public final void onNavigateClick(View view) {
        if (location == null) {
            return;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale. For example,
        // 52.5, 13.4 gives "geo:52.500000,13.400000?q=52.500000,13.400000", since %f prints six
        // decimals.
        String appImplicitUrl = String.format(Locale.US, "geo:%f,%f?q=%f,%f", location.latitude, location.longitude, location.latitude, location.longitude);
        // The geo URI is handed over as the app URL with the maps package set as the intent
        // package, and the target is "web" opened in the browser.
        new OnBelsatroContentClick()
                .setTarget("web")
                .setOpenInBrowser(true)
                .setAppUrl(appImplicitUrl)
                .setIntentPackage("com.google.android.apps.maps")
                .openContent();
    }

}
