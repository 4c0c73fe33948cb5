/*
 * Checks how the screen activity chooses its content. It covers the start screen opened with no
 * URL, a content type picked from an internal URL, the fallback for an unknown type, and the app's
 * own content factory taking studio URLs first. It also covers a fragment added on top that back
 * removes again. Each test starts the local backend and finishes background work afterwards.
 */
package com.belsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belsatro.app.factory.AppContentFactory;
import com.belsatro.app.fragment.web.HelsinkiCupWebFragment;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.article.BelsatroArticleFragment;
import com.belsatro.sdk.activity.content.map.fragment.BelsatroMapFragment;
import com.belsatro.sdk.activity.content.share.ShareFragmentBelsatro;
import com.belsatro.sdk.service.settings.BelsatroSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start, content by internal URL, fragment navigation and back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        AppTest.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppTest.finishBackgroundWork();
    }

    @Test
    public void startOpensTheHomeScreensDefaultNavItem() throws Exception {
        // With no URL, start shows the home screen, whose default item is the map with key
        // helsinki. The wait is needed because that fragment is not yet the content when start
        // returns.
        BelsatroScreenActivity activity = AppTest.start(null);

        assertTrue(BelsatroSettings.factory().getContentFactory() instanceof AppContentFactory);
        assertTrue(AppTest.waitFor(() -> AppTest.content(activity) instanceof BelsatroMapFragment));
        assertEquals("helsinki", AppTest.content(activity).getArguments().getString("intent_belsatro_key"));
    }

    @Test
    public void urlOpensItsTypeWithTheTypesWindowAndASwipeToClosePage() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://share/cup?share_url=http://127.0.0.1/cup");

        assertTrue(AppTest.content(activity) instanceof ShareFragmentBelsatro);
        // The share type uses a full-screen window with the toolbar gone. Its pager starts on page
        // 1, so page 0 is the swipe-to-close page, and moving there finishes the activity.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.belsatro_screen_toolbar).getVisibility());
        ViewPager2 pager = activity.findViewById(R.id.belsatro_screen_pager);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0, false);
        // The wait's own result is not checked; the assertion after it reports the failure.
        AppTest.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownTypeFallsBackToTheErrorUrl() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://nothing/x?error_internal_url=belsatro%3A%2F%2Farticle%2Fcup-info");

        Fragment content = AppTest.content(activity);
        assertTrue(content instanceof BelsatroArticleFragment);
        assertEquals("cup-info", content.getArguments().getString("intent_belsatro_key"));
    }

    @Test
    public void appFactoryAnswersFirst() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://studio/helsinkicup");

        Fragment content = AppTest.content(activity);
        assertTrue(content instanceof HelsinkiCupWebFragment);
        // The expected web address is read from the studio string resource rather than written out
        // here.
        assertEquals(BelsatroSettings.getString(com.belsatro.studio.R.string.hesa_cup_web_app_url), content.getArguments().getString("intent_url"));
    }

    @Test
    public void addOnTopThenBackPopsIt() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://article/cup-info");
        BelsatroContentFragment article = AppTest.content(activity);
        BelsatroArticleFragment onTop = new BelsatroArticleFragment();
        // Reusing the article's arguments makes the added fragment show the same article.
        onTop.setArguments(article.getArguments());

        article.addOnTop(onTop, true);
        // The short idles let the fragment transaction run before visibility is checked.
        AppTest.settle(100);
        assertTrue(onTop.getView().isShown());
        assertTrue(AppTest.waitFor(() -> ContestTest.texts(onTop.getView(), 0).contains("Helsinki Cup summer offer")));
        assertFalse(article.getView().isShown());

        // Back pops only the fragment on top: the article shows again and the activity keeps
        // running.
        activity.onBackPressed();
        AppTest.settle(100);
        assertFalse(onTop.isAdded());
        assertTrue(article.getView().isShown());
        assertFalse(activity.isFinishing());
    }
}
