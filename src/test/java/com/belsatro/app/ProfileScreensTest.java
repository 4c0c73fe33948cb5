/*
 * Robolectric tests that open the app's profile-related screens by deep link against a local
 * backend, then check views, the Realm store and the JSON files the backend writes. Before each
 * test the backend is started and the default Realm is emptied, and after each test
 * AppTest.finishBackgroundWork is called. The helpers open a screen by URI, poll with waitFor
 * while data loads, and read the intents the application was asked to start. signUp fills the
 * sign-up form and waits until the settings report a logged-in user, which the claim and
 * profile-upload tests need first.
 */
package com.belsatro.app;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.belsatro.app.AppTest.content;
import static com.belsatro.app.AppTest.open;
import static com.belsatro.app.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.consent.BelsatroConsentCheckboxView;
import com.belsatro.sdk.activity.consent.BelsatroConsentFragment;
import com.belsatro.sdk.activity.consent.BelsatroConsentPageFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.SelectLocationFragment;
import com.belsatro.sdk.activity.content.popup.BelsatroPopupFragment;
import com.belsatro.sdk.activity.profile.user.BelsatroUserLoginAndProfileView;
import com.belsatro.sdk.db.realm.model.consent.BelsatroUserConsentData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.studio.profile.StudioSignUpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import campaign.CampaignClaimFragment;
import campaign.CampaignCodeFragment;
import io.realm.Realm;

/** Campaigns, consent, share, city, error popup, user badge and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTest.startBackend();
        // Deletes every Realm object before each test so records stored by earlier tests cannot
        // change what a screen shows. For example, savedConsentOverridesTheDefault depends on the
        // store holding only the record it writes.
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
    }

    @After
    public void tearDown() throws Exception {
        AppTest.finishBackgroundWork();
    }

    private static Intent nextStarted() {
        // Robolectric records every activity-start intent on the application's shadow, and
        // getNextStartedActivity removes and returns the oldest one. Each call therefore yields a
        // different intent, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view) {
        // The cast is unchecked, so a view that is not a TextView or one of its subclasses, such
        // as Button, throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private static boolean serverHas(String file, String text) throws InterruptedException {
        return waitFor(() -> {
            try {
                return Files.readString(new File(BackendServer.workDir(), file + ".json").toPath()).contains(text);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Signs up on the screen the intent opens (null: the profile screen). */
    private static StudioSignUpFragment signUp(Intent intent) throws InterruptedException {
        // A null intent opens the profile deep link directly. Otherwise it starts the intent
        // another screen emitted, such as the sign-up request from a campaign button or the user
        // badge.
        BelsatroScreenActivity activity = intent == null ? open("belsatro://studio/profile")
                : AppTest.start(intent);
        // The content fragment is attached asynchronously, and asserting here keeps content() from
        // returning null on the next line.
        assertTrue(waitFor(() -> content(activity) != null));
        StudioSignUpFragment form = content(activity);
        form.nameInput.setText("Ann");
        form.emailInput.setText("ann@example.com");
        form.signUpButton.performClick();
        // Sign-up goes through the backend. Waiting for isLoggedIn ensures that later steps
        // needing a user token, such as claims and the profile upload, see the new user.
        assertTrue(waitFor(() -> BelsatroSettings.user().isLoggedIn()));
        return form;
    }

    private static CampaignCodeFragment openCampaign(String key) throws InterruptedException {
        CampaignCodeFragment campaign = content(open("belsatro://campaign/" + key));
        // Waits for both the campaign data and a visible article view, so callers can read titles
        // and button texts straight away.
        assertTrue(waitFor(() -> campaign.campaign != null && campaign.articleView.getVisibility() == VISIBLE));
        return campaign;
    }

    @Test
    public void campaignSignsUpClaimsAndOpensTheLink() throws Exception {
        CampaignCodeFragment campaign = openCampaign("summer-offer");
        assertEquals("Helsinki Cup summer offer", text(campaign.articleView.titleText));
        assertEquals("Get code", text(campaign.campaignButton));

        campaign.campaignButton.performClick();
        // With no user, the first tap starts the sign-up screen. Once sign-up succeeds that
        // activity finishes, and the second tap on the still-open campaign claims a code.
        assertTrue(waitFor(signUp(nextStarted()).requireActivity()::isFinishing));
        campaign.campaignButton.performClick();
        // The claim result arrives asynchronously. The summer-offer pool hands out CUP-1001, the
        // button then reads "Use code", and tapping it starts a view intent to the redeem URL that
        // carries the code.
        assertTrue(waitFor(() -> "CUP-1001".equals(text(campaign.myCodeText))));
        assertEquals("Use code", text(campaign.campaignButton));
        campaign.campaignButton.performClick();
        assertEquals("https://shop.example.com/redeem?code=CUP-1001", nextStarted().getDataString());

        // A campaign outside its running period shows an error text and hides the action button.
        CampaignCodeFragment winter = openCampaign("winter-offer");
        assertEquals("This campaign is not running right now.", text(winter.myCodeErrorText));
        assertEquals(GONE, winter.campaignButton.getVisibility());
    }

    @Test
    public void secondClaimGetsTheSameCode() throws Exception {
        signUp(null);
        CampaignCodeFragment campaign = openCampaign("summer-offer");
        // The same user claims twice, and both claims must return CUP-1001. The pool file must
        // still hold exactly CUP-1002 and CUP-1003, showing that the second claim took nothing
        // from the pool.
        for (int claim = 0; claim < 2; claim++) {
            campaign.claimCode();
            // The spinner going GONE marks the end of the claim request, so getMyCode is read only
            // after the reply.
            assertTrue(waitFor(() -> campaign.loadingSpinner.getVisibility() == GONE));
            assertEquals("CUP-1001", campaign.campaign.getMyCode());
        }
        assertTrue(serverHas("campaigns/summer-offer", "[\"CUP-1002\",\"CUP-1003\"]"));
    }

    @Test
    public void emptyPoolShowsNoCodesLeft() throws Exception {
        // The sold-out campaign has an empty pool, so claiming shows the no-codes message and
        // hides the button.
        CampaignCodeFragment campaign = openCampaign("sold-out");
        campaign.campaignButton.performClick();

        assertTrue(waitFor(() -> campaign.myCodeErrorText.getVisibility() == VISIBLE));
        assertEquals("Sorry, there are no codes left.", text(campaign.myCodeErrorText));
        assertEquals(GONE, campaign.campaignButton.getVisibility());
    }

    @Test
    public void localClaimCountsDownAndExpires() throws Exception {
        // A local campaign with timeout=3000 ms. After the claim, myCodeText shows a mm:ss
        // countdown instead of a code.
        String url = "belsatro://local-campaign/coffee?timeout=3000&article_key=cup-info";
        CampaignClaimFragment claim = content(open(url));
        assertEquals("Claim", text(claim.campaignButton));
        claim.campaignButton.performClick();

        assertEquals(VISIBLE, claim.myCodesLayout.getVisibility());
        // The pattern accepts 00:00 to 00:02, so the wait passes once the countdown shows two
        // seconds or less.
        assertTrue(waitFor(() -> text(claim.myCodeText).matches("00:0[0-2]")));

        // Reopening the same local campaign must show the same error text as the first instance
        // and a hidden button. Its codes layout disappears once the time is up.
        CampaignClaimFragment again = content(open(url));
        assertEquals(text(claim.myCodeErrorText), text(again.myCodeErrorText));
        assertEquals(GONE, again.campaignButton.getVisibility());
        assertTrue(waitFor(() -> again.myCodesLayout.getVisibility() == GONE));
    }

    private static BelsatroConsentCheckboxView row(BelsatroConsentFragment consent, int page, int index) {
        BelsatroConsentPageFragment shown = consent.pages.get(page);
        // Returns null while the page fragment or its rows container is not yet created, so
        // callers can poll it. Page and index are zero-based: row(consent, 0, 1) is the second
        // checkbox on the first page.
        return shown == null || shown.rows == null ? null : (BelsatroConsentCheckboxView) shown.rows.getChildAt(index);
    }

    private static BelsatroConsentFragment openConsent() throws InterruptedException {
        BelsatroConsentFragment consent = content(open("belsatro://consent/helsinkicup"));
        // Waits for the second row of the first page, then settle(100) lets pending UI work run
        // before checkbox states are read.
        assertTrue(waitFor(() -> row(consent, 0, 1) != null));
        AppTest.settle(100);
        return consent;
    }

    @Test
    public void consentPagesStoreTheAnswers() throws Exception {
        BelsatroConsentFragment consent = openConsent();
        assertEquals("I accept the terms of use", text(row(consent, 0, 0).findViewById(R.id.belsatro_consent_checkbox_title_text)));
        // Defaults on the first page: the terms row starts unchecked and the second row starts
        // checked.
        assertFalse(row(consent, 0, 0).isChecked());
        assertTrue(row(consent, 0, 1).isChecked());
        // Clicking the row toggles terms on, and the page's OK button moves the pager to the
        // second page.
        row(consent, 0, 0).performClick();
        consent.pages.get(0).getView().findViewById(R.id.belsatro_consent_page_ok_button).performClick();

        // Waits until the second page has rows and the pager is showing it.
        assertTrue(waitFor(() -> row(consent, 1, 0) != null && consent.viewPager.getCurrentItem() == 1));
        // On the second page the indicator stands at the right.
        assertTrue(waitFor(() -> consent.pageIndicator.getLeft() > 0 && consent.pageIndicator.getRight() == ((View) consent.pageIndicator.getParent()).getWidth()));
        // On the second page the checkbox itself is clicked rather than the row. OK on this last
        // page finishes the activity and sends the answers.
        row(consent, 1, 0).findViewById(R.id.belsatro_consent_checkbox_checkbox).performClick();
        consent.pages.get(1).getView().findViewById(R.id.belsatro_consent_page_ok_button).performClick();
        assertTrue(waitFor(() -> consent.requireActivity().isFinishing()));
        // The backend must receive terms and news as true, while the partners consent is stored in
        // Realm as not given.
        assertTrue(serverHas("consents/helsinkicup", "\"terms\":true") && serverHas("consents/helsinkicup", "\"news\":true"));
        assertFalse(Realm.getDefaultInstance().where(BelsatroUserConsentData.class).equalTo("consentKey", "partners").findFirst().isConsent());
    }

    @Test
    public void savedConsentOverridesTheDefault() throws Exception {
        // Stores a privacy record without calling a consent setter. The second row, which is
        // checked by default, must then show unchecked, so the stored value wins over the default.
        BelsatroUserConsentData saved = new BelsatroUserConsentData();
        saved.setConsentKey("privacy");
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(saved));

        assertFalse(row(openConsent(), 0, 1).isChecked());
    }

    private static void addShareTarget(String activity, String label) {
        // Registers an activity of package com.example.chat that answers ACTION_SEND with
        // text/plain, so it appears as a share target. The two targets added in the test share
        // this package and differ only in activity name and label.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = activity;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    @Test
    public void shareStartsTheChosenApp() throws Exception {
        addShareTarget("com.example.chat.Direct", "Chat");
        addShareTarget("com.example.chat.Group", "Chat group");
        ListView list = open("belsatro://share/cup?share_url=http://example.com/cup").findViewById(R.id.share_list);
        // Waits for both targets to be listed, with "Chat" in the first row.
        assertTrue(waitFor(() -> list.getChildCount() == 2 && "Chat".equals(text(list.getChildAt(0).findViewById(R.id.share_row_text)))));

        // Clicking row 0 starts an intent aimed at the chosen package, with share_url as
        // EXTRA_TEXT.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = nextStarted();
        assertEquals("com.example.chat", started.getPackage());
        assertEquals("http://example.com/cup", started.getStringExtra(Intent.EXTRA_TEXT));

        // A row recycled for the app's other share activity shows that activity.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        // Binding may finish later, so the recycled row's label is polled.
        assertTrue(waitFor(() -> "Chat group".equals(text(row.findViewById(R.id.share_row_text)))));
    }

    @Test
    public void selectCityUploadsTheProfile() throws Exception {
        signUp(null);
        BelsatroScreenActivity activity = open("belsatro://select_location/city");
        SelectLocationFragment select = content(activity);
        View ok = activity.findViewById(R.id.popup_bottom_control_ok);
        // Pressing OK before a city is picked shows the generic error text.
        ok.performClick();
        assertEquals("Something went wrong", text(select.errorText));

        select.citySearchView.searchInput.setText("esp");
        ViewGroup rows = select.citySearchView.resultRows;
        // Typing "esp" must give exactly one result. Picking it hides the error, and OK then
        // uploads the profile and finishes the activity.
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).performClick();
        assertEquals(GONE, select.errorText.getVisibility());
        ok.performClick();

        assertTrue(waitFor(activity::isFinishing));
        // The profile file on the server is named by the token of the user created in signUp, and
        // it must contain fi-espoo.
        assertTrue(serverHas("profiles/" + BelsatroSettings.user().getToken(), "fi-espoo"));
    }

    @Test
    public void errorPopupBlackensAndRestoresTheBars() throws Exception {
        // A consent key the backend does not have leads to an error popup in the screen's popup
        // container.
        BelsatroScreenActivity activity = open("belsatro://consent/nothing");
        BelsatroPopupFragment[] popup = new BelsatroPopupFragment[1];
        // The one-element array lets the lambda keep the fragment it found, since lambdas may
        // capture only effectively final locals.
        assertTrue(waitFor(() -> (popup[0] = (BelsatroPopupFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.belsatro_screen_popup_container)) != null && popup[0].isResumed()));
        assertEquals("The content could not be loaded", text(popup[0].titleText));
        assertEquals("This content does not exist.", text(popup[0].descriptionText));
        // While the popup is shown, both system bars are black. Closing it removes the fragment
        // and sets the status bar back to belsatro_primary_dark.
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());

        popup[0].closeButton.performClick();
        assertTrue(waitFor(() -> !popup[0].isAdded()));
        assertEquals(activity.getColor(R.color.belsatro_primary_dark), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void anUnreachableServerShowsTheNoConnectionPopup() throws Exception {
        // With the backend stopped, the load fails and the popup title reports no connection
        // instead of missing content.
        BackendServer.stop();
        BelsatroScreenActivity activity = open("belsatro://consent/helsinkicup");
        BelsatroPopupFragment[] popup = new BelsatroPopupFragment[1];
        assertTrue(waitFor(() -> (popup[0] = (BelsatroPopupFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.belsatro_screen_popup_container)) != null && popup[0].isResumed()));
        assertEquals("No internet connection", text(popup[0].titleText));
    }

    @Test
    public void userBadgeSignsUpAndShowsTheName() throws Exception {
        BelsatroScreenActivity activity = open("belsatro://article/cup-info");
        BelsatroUserLoginAndProfileView badge = new BelsatroUserLoginAndProfileView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(badge);
        // With nobody signed in, the badge reads "Sign in".
        assertTrue(waitFor(() -> "Sign in".equals(text(badge.nameText))));
        boolean[] destroyed = new boolean[1];
        badge.setOnDestroy(() -> destroyed[0] = true);

        // Tapping the badge starts the sign-up screen, and signUp fills it in through the emitted
        // intent.
        badge.performClick();
        StudioSignUpFragment form = signUp(nextStarted());
        assertTrue(waitFor(() -> "Signed in as Ann".equals(text(form.titleText))));
        // Unlike the campaign flow, the sign-up screen opened from the badge stays open and shows
        // a signed-in title.
        assertFalse(form.requireActivity().isFinishing());
        // The badge picks up the new user's name after sign-up.
        assertTrue(waitFor(() -> "Ann".equals(text(badge.nameText))));

        // Destroyed, the badge hears no more user updates and runs the given action.
        ((ViewGroup) badge.getParent()).removeView(badge);
        assertTrue(destroyed[0]);
        assertFalse(BelsatroSettings.user().listeners.contains(badge.profileListener));
    }
}
