/*
 * Drives the participant and ordering contest screens against the local backend and reads results
 * from its votes files. Setup wipes Realm and signs up a test user; teardown clears unsent ratings
 * for the two rating contests before background work ends. Contest files are edited in place
 * before a screen opens, switching features such as the submit button or the step size. Votes are
 * read back through votes(), which gives -1 when there is none. Ratings are entered as right-arrow
 * presses on rating bars, and ordering rows are moved with synthetic drag gestures.
 */
package com.belsatro.app;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.contest.ordering.ContestOrderingAdapter;
import com.belsatro.sdk.activity.contest.vote.controls.BasicParticipantControls;
import com.belsatro.sdk.activity.contest.vote.controls.BelsatroParticipantFragment;
import com.belsatro.sdk.activity.contest.vote.controls.RatingParticipantControls;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.user.BelsatroUserService;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.adapter.AdapterItem;
import com.belsatro.studio.database.FirebaseDatabaseHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;
import io.realm.Realm;

/** The participant pager, single rating, sub-ratings and the ordering contest. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantTest {

    @Before
    public void setUp() throws Exception {
        AppTest.startBackend();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Every Realm object is deleted, so no contest, vote or pending rating carries over
            // from one test to the next.
            realm.executeTransaction(Realm::deleteAll);
        }
        BelsatroSettings.user().signUp("Tess Tester", "tess@example.com", null);
        // Sign-up completes asynchronously, so the test waits until the user service reports a
        // login.
        assertTrue(AppTest.waitFor(() -> BelsatroSettings.user().isLoggedIn()));
    }

    @After
    public void dropPendingRatings() throws Exception {
        // Unsent ratings are dropped for both rating contests before the remaining background work
        // is finished.
        BelsatroVoteService.getInstance().clearUnsentPendingVotes("cup-rating");
        BelsatroVoteService.getInstance().clearUnsentPendingVotes("cup-jury");
        AppTest.finishBackgroundWork();
    }

    @Test
    public void pagerShowsStoryArticleOverlaysAndVotes() throws Exception {
        var pager = open("cup-vote", "cup-vote-2");
        assertTrue(AppTest.waitFor(() -> text(pager.infoArticleView.titleText).equals("Helsinki Cup summer offer")));
        assertEquals("A lob from the halfway line.", text(pager.storyText));
        var controls = ((BasicParticipantControls) pager.controls).bottomFragment;
        assertEquals("Eero, PK-35 P12", text(controls.titleText));
        // The overlays are drawn over the sheet.
        ViewGroup root = (ViewGroup) pager.bottomOverlay.getParent();
        // A child with a higher index is drawn later, so the overlay sits above the scrolling
        // sheet.
        assertTrue(root.indexOfChild(pager.bottomOverlay) > root.indexOfChild(pager.bottomScrollView));
        View page = ((RecyclerView) pager.viewPager.getChildAt(0)).getLayoutManager().findViewByPosition(1);
        // Each tap on the shown page toggles the overlays: the first tap hides them and the second
        // shows them again.
        page.performClick();
        assertFalse(pager.overlayVisible);
        page.performClick();
        assertTrue(pager.overlayVisible);

        pager.findViewById(R.id.belsatro_participant_fragment_bottom_touch_layout).performClick();
        assertTrue(AppTest.waitFor(() -> pager.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED));
        // Back first collapses the expanded sheet instead of leaving the screen.
        pager.getActivity().onBackPressed();
        assertTrue(AppTest.waitFor(() -> pager.bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED));

        ((ViewGroup) controls.voteButton).getChildAt(0).performClick();
        // The click goes to the vote button's first child. One vote for cup-vote-2 then appears in
        // the server's file.
        assertTrue(AppTest.waitFor(() -> votes("cup-vote", "cup-vote-2") == 1));
    }

    @Test
    public void ratingSendsVotesAndShowsTheAverageOnceAllAreSubmitted() throws Exception {
        var pager = open("cup-rating", "cup-rating-1");
        var bottom = ((RatingParticipantControls) pager.controls).bottomFragment;
        assertEquals(View.GONE, bottom.averageRatingLayout.getVisibility());
        for (int i = 0; i < 3; i++) {
            // page is copied because the wait's lambda needs an effectively final value. Each of
            // the three pages gets its four steps only after the controls follow the pager.
            int page = i;
            pager.viewPager.setCurrentItem(page, false);
            assertTrue(AppTest.waitFor(() -> bottom.participantIndex == page));
            press(bottom.ratingBar, 4);
        }
        // All ratings are required here, so the average stays hidden until the pending votes are
        // submitted.
        BelsatroVoteService.getInstance().submitPendingVotes(pager.contestData, submitted -> { });
        assertTrue(AppTest.waitFor(() -> bottom.averageRatingLayout.getVisibility() == View.VISIBLE));
        // 4 of 5 stars of 10 votes: 8; one voter's average: 4.0 stars.
        assertEquals(8, votes("cup-rating", "cup-rating-1"));
        assertEquals("4.0", text(bottom.averageRatingText));
        assertTrue(bottom.ratingBar.isIndicator());

        // A rating of a participant shown earlier leaves the controls on the one shown now.
        BelsatroVoteService.getInstance().setRating("cup-rating", "cup-rating-1", 6, null, null, null);
        assertEquals("cup-rating-3", bottom.participant.getKey());
    }

    @Test
    public void aRatingWithoutSubmitIsSentAtOnceAndShowsTheAverage() throws Exception {
        Path rating = file("contests/cup-rating.json");
        // Removing both settings from the contest file turns off the submit step. The average then
        // shows at once and each rating is sent right away: two presses give 4 votes, just as four
        // gave 8 above.
        Files.writeString(rating, Files.readString(rating).replace(", \"allRatingsRequired\": true, \"submitButton\": true", ""));
        var bottom = ((RatingParticipantControls) open("cup-rating", "cup-rating-1").controls).bottomFragment;
        assertEquals(View.VISIBLE, bottom.averageRatingLayout.getVisibility());
        assertEquals(BelsatroSettings.getColor(R.color.belsatro_light_gray), bottom.ratingBar.getProgressBackgroundTintList().getDefaultColor());
        press(bottom.ratingBar, 2);
        assertTrue(AppTest.waitFor(() -> votes("cup-rating", "cup-rating-1") == 4));
    }

    @Test
    public void subRatingsHaveStepsAndPercentagesCapTheTotalAndSave() throws Exception {
        Path jury = file("contests/cup-jury.json");
        // The edits swap half for quarter (the 0.25 step size checks this), change every 30 in the
        // file to 20 and raise Skill's maximum to 20 votes. replace changes every occurrence of
        // each text.
        Files.writeString(jury, Files.readString(jury).replace("half", "quarter").replace("30", "20")
                .replace("\"Skill\", \"maxVotes\": 10", "\"Skill\", \"maxVotes\": 20"));
        var pager = open("cup-jury", "cup-jury-1");
        var controls = (RatingParticipantControls) pager.controls;
        var scroll = controls.scrollFragment;
        // Sub-rating rows are children of subRatingLayout: child 0 holds the bar called fair here,
        // and child 2 is Skill.
        View skill = scroll.subRatingLayout.getChildAt(2);
        RatingBar fair = scroll.subRatingLayout.getChildAt(0).findViewById(R.id.belsatro_sub_rating_row_rating_bar);
        assertEquals("Skill (100%)", text(skill.findViewById(R.id.belsatro_sub_rating_row_title)));
        assertEquals(0.25f, fair.getStepSize(), 0);
        press(skill.findViewById(R.id.belsatro_sub_rating_row_rating_bar), 20);
        press(fair, 19);
        // The save control reads Save before the click and Saved after it.
        assertEquals("Save", text(scroll.saveText));
        // 20 + 9 votes, capped at 20 a participant: 5.0 stars.
        assertEquals("5.0", text(controls.bottomFragment.subAverageText));
        scroll.saveButton.performClick();
        assertEquals("Saved", text(scroll.saveText));

        // An unsaved edit is dropped when the sheet closes: the saved 9 votes (4.5 stars) show.
        press(fair, 1);
        pager.getActivity().onBackPressed();
        // Closing the sheet with back drops the unsaved extra step. The save button is disabled
        // once the saved value is back.
        assertTrue(AppTest.waitFor(() -> fair.getRating() == 4.5f && !scroll.saveButton.isEnabled()));

        // The next participant's ratings leave the saved ones as they were.
        pager.viewPager.setCurrentItem(1, false);
        assertTrue(AppTest.waitFor(() -> controls.bottomFragment.participantIndex == 1));
        // Four presses on the second participant's first row give 2 votes after save and submit,
        // while cup-jury-1 keeps its 20.
        press(scroll.subRatingLayout.getChildAt(0).findViewById(R.id.belsatro_sub_rating_row_rating_bar), 4);
        scroll.saveButton.performClick();
        BelsatroVoteService.getInstance().submitPendingVotes(pager.contestData, submitted -> { });
        assertTrue(AppTest.waitFor(() -> votes("cup-jury", "cup-jury-2") == 2));
        assertEquals(20, votes("cup-jury", "cup-jury-1"));
    }

    @Test
    public void orderingRowsAboveTheHeaderGetTheRanksVotesAndTheRestNone() throws Exception {
        // Clearing the stored token signs out the user from setup; the Save step below depends on
        // this.
        BelsatroSettings.preferences().storeString(BelsatroUserService.PREF_TOKEN, null);
        var activity = AppTest.open("belsatro://contest/cup-order");
        assertTrue(AppTest.waitFor(() -> activity.findViewById(R.id.contest_participant_widget) != null));
        // Three views sit under the widget's first two levels, with the ordering list second and
        // the save control third. The list must hold five rows, the header among them, before any
        // drag.
        var rows = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.contest_participant_widget)).getChildAt(0)).getChildAt(0);
        assertTrue(AppTest.waitFor(() -> rows.getChildCount() == 3 && ((ViewGroup) rows.getChildAt(1)).getChildCount() == 5));
        // The long idle lets the list settle before touches are sent.
        AppTest.settle(1000);
        var list = (RecyclerView) rows.getChildAt(1);
        View save = rows.getChildAt(2);
        // Rows start below the header, by running number, highest first.
        drag(list, 1, 0);
        drag(list, 2, 1);
        assertEquals(2, ((ContestOrderingAdapter) list.getAdapter()).headerPosition);
        // Each rank() ends with a space, and a hidden rank adds nothing. So row 3, below the
        // header, gives a lone space: "#1 · 5 votes " + "#2 · 3 votes " + " ".
        assertEquals("#1 · 5 votes #2 · 3 votes  ", rank(list, 0) + rank(list, 1) + rank(list, 3));
        // Signed out, Save opens sign-up and keeps the stored ranks; signed in, it sends them.
        save.performClick();
        AppTest.settle(100);
        assertEquals("Sign in to vote.", ShadowToast.getTextOfLatestToast());
        assertEquals("belsatro://studio/profile", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("intent_internal_url"));
        assertEquals("Save", text(save));
        BelsatroSettings.user().signUp("Tess Tester", "tess@example.com", null);
        assertTrue(AppTest.waitFor(() -> BelsatroSettings.user().isLoggedIn()));
        save.performClick();
        // After sign-in, the same Save sends the ranks. The top row, cup-order-4, gets 5 votes and
        // cup-order-3 gets 3, while cup-order-2, left below the header, gets no vote at all.
        assertTrue(AppTest.waitFor(() -> votes("cup-order", "cup-order-4") == 5 && votes("cup-order", "cup-order-3") == 3));
        assertEquals(-1, votes("cup-order", "cup-order-2"));
        row(list, 0).findViewById(R.id.belsatro_contest_ordering_participant_row_touch_view).performClick();
        assertEquals("belsatro://participant/cup-order-4?contest_key=cup-order&participant_key=cup-order-4",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("intent_internal_url"));
    }

    @Test
    public void orderingWithEveryParticipantRankedPutsTheHeaderLastAndAReloadMovesIt() throws Exception {
        // The votes must belong to the signed-in user, so the uuid is read from that user's
        // profile file on the backend and prefixed with user:.
        String user = "user:" + JsonParser.parseString(Files.readString(file("profiles/" + BelsatroSettings.user().getToken() + ".json"))).getAsJsonObject().get("uuid").getAsString();
        Path contest = file("contests/cup-order.json");
        // One more rank entry is added to the contest so that every participant can hold a rank.
        Files.writeString(contest, Files.readString(contest).replace("{\"votes\": 1}]", "{\"votes\": 1}, {\"votes\": 1}]"));
        StringBuilder votes = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // Participant i gets i votes from this user. That gives four ranked rows, with the
            // header last at index 4.
            votes.append(i == 1 ? "[" : ",").append("{\"user\":\"").append(user).append("\",\"participantKey\":\"cup-order-").append(i)
                    .append("\",\"votes\":").append(i).append(",\"free\":true,\"time\":\"2024-01-01T00:00:00Z\"}");
        }
        Files.writeString(file("votes/cup-order.json"), votes.append("]"));
        var activity = AppTest.open("belsatro://contest/cup-order");
        assertTrue(AppTest.waitFor(() -> activity.findViewById(R.id.contest_participant_widget) != null));
        var rows = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.contest_participant_widget)).getChildAt(0)).getChildAt(0);
        assertTrue(AppTest.waitFor(() -> rows.getChildCount() == 3 && ((ViewGroup) rows.getChildAt(1)).getChildCount() == 5));
        var ordering = (ContestOrderingAdapter) ((RecyclerView) rows.getChildAt(1)).getAdapter();
        assertTrue(AppTest.waitFor(() -> ordering.headerPosition == 4));

        // The server drops the votes: the reload puts the header, and its index, at the top.
        Files.writeString(file("votes/cup-order.json"), "[]");
        FirebaseDatabaseHelper.getDatabase().getReference("contests/cup-order").setValue(System.currentTimeMillis());
        assertTrue(AppTest.waitFor(() -> ordering.getAdapterItem(0).getTypeID() == AdapterItem.TYPE_HEADER));
        assertEquals(0, ordering.headerPosition);
    }

    /** Opens the participant's screen by its URL. */
    private static BelsatroParticipantFragment open(String contest, String key) throws InterruptedException {
        BelsatroParticipantFragment pager = AppTest.content(AppTest.open("belsatro://participant/" + key + "?contest_key=" + contest + "&participant_key=" + key));
        // The wait ends once the pager shows the requested participant; the idle lets its controls
        // settle.
        assertTrue(AppTest.waitFor(() -> key.equals(pager.participantKey)));
        AppTest.settle(500);
        return pager;
    }

    private static void press(View bar, int steps) {
        // Each step is one right-arrow key-down sent straight to the bar, with no key-up.
        for (int i = 0; i < steps; i++) bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    /** Drags the row by its handle just past the target row; idles before and after (ItemTouchHelper scrolls each frame). */
    private static void drag(RecyclerView list, int position, int target) throws InterruptedException {
        View row = row(list, position), over = row(list, target);
        // x sits 20 pixels inside the row's right edge, on the drag handle. dy moves at least 0.6
        // of a row, and far enough to pass the target by one pixel. Example: a 100-pixel row at
        // top 100 dragged over a row at top 0 gives dy = -max(60, 101) = -101.
        float x = row.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f, half = 0.6f * row.getHeight();
        float dy = target < position ? -Math.max(half, row.getTop() - over.getTop() + 1) : Math.max(half, over.getBottom() - row.getBottom() + 1);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppTest.settle(50);
        // Both moves and the release land on the final point, 60 ms after the press.
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, action, x, y + dy, 0));
        }
        AppTest.settle(300);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rank(RecyclerView list, int position) {
        View rank = row(list, position).findViewById(R.id.belsatro_contest_ordering_participant_row_rank);
        // A space always follows, so positions stay apart even when the rank is hidden.
        return (rank.getVisibility() == View.VISIBLE ? text(rank) : "") + " ";
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The user's votes for the participant on the server (-1: none yet). */
    private static int votes(String contest, String key) {
        try {
            for (var vote : JsonParser.parseString(Files.readString(file("votes/" + contest + ".json"))).getAsJsonArray()) {
                // The key is matched with its quotes, so cup-order-1 does not match cup-order-10;
                // the first matching entry wins.
                if (vote.toString().contains("\"" + key + "\"")) return vote.getAsJsonObject().get("votes").getAsInt();
            }
        } catch (IOException noVotesYet) {
            // none
        }
        // Reached when no entry names the participant, or when the votes file cannot be read.
        return -1;
    }

    private static Path file(String path) {
        // Paths are resolved against the backend's working folder.
        return new File(BackendServer.workDir(), path).toPath();
    }
}
