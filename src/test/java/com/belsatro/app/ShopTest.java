/*
 * Robolectric tests for the shop screens, opened by deep link against a local backend:
 * single-item, multi-item vote, tier subscription plans and the managed subscription screen. To
 * reach edge cases, tests rewrite shop or purchase JSON files in the backend's work directory
 * before opening a screen, and they read the purchase file the backend writes to see what was
 * bought. The static BillingClient.payer decides each purchase result and is reset to UNPAID after
 * every test. The shown and find helpers search the fragment tree, child fragments included, for
 * the first resumed fragment of a type.
 */
package com.belsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.article.BelsatroArticleFragment;
import com.belsatro.sdk.activity.content.popup.BelsatroPopupFragment;
import com.belsatro.sdk.activity.purchase.multi.BelsatroMultiItemShopFragment;
import com.belsatro.sdk.activity.purchase.single.BelsatroSingleItemShopFragment;
import com.belsatro.sdk.activity.purchase.subscription.BelsatroManagedSubscriptionFragment;
import com.belsatro.sdk.activity.purchase.subscription.BelsatroTierSubscriptionFragment;
import com.belsatro.sdk.service.purchase.ShopSubscriptionData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import backend.BackendServer;
import billing.BillingClient;

/**
 * Shop by key, the billing stand-in, plans, managing a subscription, shop texts and the vote
 * toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Deep link of the subscription shop used by the plan and managed-subscription tests.
     */
    private static final String PLUS = "belsatro://shop/cup-plus";

    @Before
    public void setUp() throws Exception {
        AppTest.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Puts the unpaid billing answer back, because subscribe and paidVotesShowTheVoteToast set
        // a paying answer on this static field and it would otherwise carry into later tests.
        BillingClient.payer = BillingClient.UNPAID;
        AppTest.finishBackgroundWork();
    }

    @Test
    public void consumableShopShowsItsPackageAndBuysIt() throws Exception {
        BelsatroSingleItemShopFragment shop = shown(AppTest.open("belsatro://shop/extra-time"), BelsatroSingleItemShopFragment.class);

        String name = BelsatroSettings.user().getFullName();
        // The greeting uses the user's full name, or the word "user" when there is no name, as in
        // a run with no sign-up.
        assertEquals("Hi " + (name != null ? name : "user") + "! Watch every replay again for 1.99 €.", shop.descriptionView.getText().toString());
        Button buy = (Button) shop.packagesLayout.getChildAt(0);
        assertEquals("Buy for 1.99 €", buy.getText().toString());
        buy.performClick();
        // With billing left unpaid, the server records the purchase with status pending.
        assertTrue(AppTest.waitFor(() -> purchase() != null));
        assertEquals("pending", purchase().get("status").getAsString());
    }

    @Test
    public void missingShopShowsThe404Popup() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://shop/nothing");

        // An unknown shop key must bring up a popup fragment.
        assertTrue(AppTest.waitFor(() -> find(activity.getSupportFragmentManager(), BelsatroPopupFragment.class) != null));
    }

    @Test
    public void shopTypeWithoutFragmentFallsBackToTheErrorUrl() throws Exception {
        Files.writeString(new File(BackendServer.workDir(), "shops/raffle.json").toPath(),
                "{\"key\":\"raffle\",\"shopType\":\"raffle\",\"packages\":[]}");

        BelsatroScreenActivity activity = AppTest.open("belsatro://shop/raffle?error_internal_url=belsatro%3A%2F%2Farticle%2Fcup-info");

        assertEquals("cup-info", shown(activity, BelsatroArticleFragment.class).getArguments().getString("intent_belsatro_key"));
    }

    @Test
    public void billingStandInBecomesReadyListsThePackageAndReconnects() throws Exception {
        BelsatroSingleItemShopFragment shop = shown(AppTest.open("belsatro://shop/supporter"), BelsatroSingleItemShopFragment.class);
        // The title's parent is the content container whose visibility follows the loading phase.
        View content = (View) shop.titleView.getParent();
        assertTrue(AppTest.waitFor(() -> content.getVisibility() == View.VISIBLE));
        // Billing details for the first package report 4_990_000 price micros, which is 4.99 in
        // the currency unit.
        ShopSubscriptionData details = BelsatroSettings.config().getShopManager().getShopSubscriptionData(shop.shopData.getPackages().get(0));
        assertEquals(4_990_000L, details.getPriceMicros());

        shop.startLoadingPhase();
        // After a loading phase, status code 3 leaves the content visible. Code -1 makes it
        // INVISIBLE, and it must become visible again without further calls.
        shop.onShopStatusUpdate(false, 3);
        assertEquals(View.VISIBLE, content.getVisibility());

        shop.startLoadingPhase();
        shop.onShopStatusUpdate(false, -1);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertTrue(AppTest.waitFor(() -> content.getVisibility() == View.VISIBLE));
    }

    @Test
    public void plansShowPriceAndPeriodAndATapBuysThePlan() throws Exception {
        RecyclerView plans = plans(AppTest.open(PLUS));

        // Each plan button shows the plan name on one line and price / period on the next. Row 2
        // is the yearly plan, and tapping it records a purchase of cup-plus-year.
        assertEquals("Monthly\n€4.99 / 1 month", button(plans, 0).getText().toString());
        assertEquals("Yearly\n€39.99 / 1 year", button(plans, 2).getText().toString());
        button(plans, 2).performClick();
        assertTrue(AppTest.waitFor(() -> purchase() != null));
        assertEquals("cup-plus-year", purchase().get("packageKey").getAsString());
    }

    @Test
    public void savingsAreMeasuredAgainstTheDearestMonthlyPrice() throws Exception {
        File shop = new File(BackendServer.workDir(), "shops/cup-plus.json");
        // Reformats one plan's price string to "12,99 €" and lowers the yearly plan from 3999 to
        // 3600 (€36.00). The monthly row gets no note. 12.99 / 3 = 4.33 a month, which is 13%
        // below €4.99. 36.00 / 12 = 3.00 a month, which is 40% below €4.99.
        Files.writeString(shop.toPath(), Files.readString(shop.toPath()).replace("\"€12.99\"", "\"12,99 €\"")
                .replace("3999, \"priceString\": \"€39.99\"", "3600, \"priceString\": \"€36.00\""));
        RecyclerView plans = plans(AppTest.open(PLUS));

        assertEquals(View.GONE, note(plans, 0).getVisibility());
        assertEquals("4,33 € / month · Save 13%", note(plans, 1).getText().toString());
        assertEquals("€3.00 / month · Save 40%", note(plans, 2).getText().toString());
    }

    @Test
    public void paidSubscriptionIsManagedAndBackLeavesThePlanChange() throws Exception {
        BelsatroScreenActivity activity = subscribe();
        BelsatroManagedSubscriptionFragment managed = shown(activity, BelsatroManagedSubscriptionFragment.class);
        // Reads the expiration from the recorded purchase, and day() turns it into the date shown
        // on the renew button.
        String expiration = purchase().getAsJsonObject("subscriptionData").get("expiration").getAsString();

        assertEquals("Renews on " + day(expiration) + "\n€4.99", managed.renewButton.getText().toString());
        // The renew button is disabled, so its background color for the current state differs from
        // its default color. The change-plan background stays on its default color.
        assertFalse(managed.renewButton.isEnabled());
        GradientDrawable renew = (GradientDrawable) ((RippleDrawable) managed.renewButton.getBackground()).getDrawable(0);
        GradientDrawable changePlan = (GradientDrawable) ((RippleDrawable) managed.changePlanButton.getBackground()).getDrawable(0);
        assertNotEquals(renew.getColor().getDefaultColor(), renew.getColor().getColorForState(renew.getState(), 0));
        assertEquals(changePlan.getColor().getDefaultColor(), changePlan.getColor().getColorForState(changePlan.getState(), 0));
        // Change plan shows the plan list with "My plan" on the held plan's row. Back then returns
        // to the managed screen instead of leaving the shop.
        managed.changePlanButton.performClick();
        assertEquals("My plan", note(plans(activity), 0).getText().toString());
        activity.onBackPressed();
        assertNotNull(shown(activity, BelsatroManagedSubscriptionFragment.class));
    }

    @Test
    public void aHeldPlanOfAShopWithoutPackagesIsStillManaged() throws Exception {
        subscribe();
        File shop = new File(BackendServer.workDir(), "shops/cup-plus.json");
        // Renames the packages key so the shop has no package list. The held subscription still
        // opens the managed screen, with the change-plan button hidden.
        Files.writeString(shop.toPath(), Files.readString(shop.toPath()).replace("\"packages\"", "\"noPackages\""));

        BelsatroManagedSubscriptionFragment managed = shown(AppTest.open(PLUS), BelsatroManagedSubscriptionFragment.class);
        assertTrue(AppTest.waitFor(() -> managed.shopData.getPackages() == null));
        assertEquals(View.GONE, managed.changePlanButton.getVisibility());
    }

    @Test
    public void inTheGracePeriodTheGraceEndIsShown() throws Exception {
        subscribe();
        // An expiration one day in the past with a grace end three days ahead, written into the
        // recorded purchase, puts the subscription in its grace period.
        String expired = Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        String graceEnd = Instant.now().plus(3, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        JsonObject purchase = purchase();
        purchase.add("subscriptionData", JsonParser.parseString("{\"expiration\":\"" + expired + "\",\"graceEnd\":\"" + graceEnd + "\",\"autoRenew\":true}"));
        Files.writeString(purchaseFile().toPath(), purchase.toString());

        BelsatroManagedSubscriptionFragment managed = shown(AppTest.open(PLUS), BelsatroManagedSubscriptionFragment.class);
        // In this state the button shows the grace end date and a renew price instead of "Renews
        // on".
        assertEquals("Expires on " + day(graceEnd) + "\nRenew for €4.99", managed.renewButton.getText().toString());
    }

    @Test
    public void voteShopTextsNameTheParticipantContestAndPrice() throws Exception {
        BelsatroMultiItemShopFragment shop = voteShop();

        // The texts take the participant and contest from the keys in the link.
        assertEquals("Vote for Aino, HJK P12", shop.titleView.getText().toString());
        assertEquals("Give Aino, HJK P12 more votes in Goal of the day.", shop.descriptionView.getText().toString());
        assertEquals("20 votes for 2.99 €", ((Button) shop.packagesLayout.getChildAt(1)).getText().toString());
    }

    @Test
    public void formatterValueHoldingADollarSignIsKept() throws Exception {
        BelsatroSingleItemShopFragment shop = shown(AppTest.open("belsatro://shop/supporter"), BelsatroSingleItemShopFragment.class);

        // The supporter price string keeps its dollar sign as written in the shop data.
        assertEquals("Get it for 4.99 $", ((Button) shop.packagesLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void paidVotesShowTheVoteToast() throws Exception {
        BelsatroMultiItemShopFragment shop = voteShop();
        // Every product reports PURCHASED, so the first vote package is paid at once.
        BillingClient.payer = productId -> BillingClient.Purchase.PURCHASED;

        shop.packagesLayout.getChildAt(0).performClick();
        assertTrue(AppTest.waitFor(() -> ShadowToast.getLatestToast() != null));
        // The toast uses a custom view, and its second child holds the message.
        TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
        assertEquals("Aino, HJK P12 got 5 more votes from you!", text.getText().toString());
    }

    /** Buys the monthly plan with the stand-in set to pay. */
    private static BelsatroScreenActivity subscribe() throws InterruptedException {
        // Sets a paying answer before tapping the monthly plan, so the screen switches to the
        // managed subscription fragment. shown waits for that switch before returning.
        BillingClient.payer = productId -> BillingClient.Purchase.PURCHASED;
        BelsatroScreenActivity activity = AppTest.open(PLUS);
        button(plans(activity), 0).performClick();
        shown(activity, BelsatroManagedSubscriptionFragment.class);
        return activity;
    }

    private static BelsatroMultiItemShopFragment voteShop() throws InterruptedException {
        BelsatroMultiItemShopFragment shop = shown(AppTest.open("belsatro://shop/votes?contest_key=cup-vote&participant_key=cup-vote-1"), BelsatroMultiItemShopFragment.class);
        // Waits until both vote packages are laid out.
        assertTrue(AppTest.waitFor(() -> shop.packagesLayout.getChildCount() == 2));
        return shop;
    }

    private static RecyclerView plans(BelsatroScreenActivity activity) throws InterruptedException {
        RecyclerView plans = shown(activity, BelsatroTierSubscriptionFragment.class).getView().findViewById(R.id.belsatro_tier_subscription_layout_recycler_view);
        // The cup-plus shop lists three plans, and waiting for all three lets button and note read
        // any of rows 0 to 2.
        assertTrue(AppTest.waitFor(() -> plans.getChildCount() == 3));
        return plans;
    }

    private static Button button(RecyclerView plans, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on plans() having waited for all rows.
        return plans.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.belsatro_tier_subscription_item_button);
    }

    private static TextView note(RecyclerView plans, int row) {
        return plans.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.belsatro_tier_subscription_item_bottom_text_view);
    }

    private static String day(String time) {
        // Parses an ISO timestamp with an offset and formats it as dd.MM.yyyy in the JVM's default
        // time zone, as the renew texts expect.
        return new SimpleDateFormat("dd.MM.yyyy").format(Date.from(OffsetDateTime.parse(time).toInstant()));
    }

    private static File purchaseFile() {
        // listFiles gives no defined order, so this is reliable only while the server has recorded
        // a single purchase. It returns null when the directory is missing or empty.
        File[] files = new File(BackendServer.workDir(), "purchases").listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The first purchase the server recorded, or null. */
    private static JsonObject purchase() {
        try {
            // The IOException is wrapped so the method can be used inside waitFor lambdas, which
            // cannot throw checked exceptions.
            return purchaseFile() == null ? null : JsonParser.parseString(Files.readString(purchaseFile().toPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits until a resumed fragment of the type is in the screen (child fragments too). */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(BelsatroScreenActivity activity, Class<T> type) throws InterruptedException {
        // The waitFor result is ignored here, and the assertNotNull below reports a timeout with
        // the type's simple name.
        AppTest.waitFor(() -> find(activity.getSupportFragmentManager(), type) != null);
        T fragment = (T) find(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName(), fragment);
        return fragment;
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Depth-first search: a matching resumed fragment is taken before its own children,
            // and each fragment's child manager is searched before the next sibling.
            if (type.isInstance(fragment) && fragment.isResumed()) return fragment;
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
