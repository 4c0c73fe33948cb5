package com.belsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.article.BelsatroArticleFragment;
import com.belsatro.sdk.activity.contest.BelsatroContestFragment;
import com.belsatro.sdk.activity.contest.BelsatroDefaultContestFragment;
import com.belsatro.sdk.service.purchase.history.BelsatroPurchaseHistoryFragment;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.realm.Realm;

/**
 * The contest screen, the free-vote renew timer, rating submit and leave warning, participating
 * with a photo, participant skins, and the vote of a user who is not signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {

    @Before
    public void setUp() throws Exception {
        // A fresh backend copy means that files written by one test (votes, purchases,
        // participants) never reach the next.
        AppTest.startBackend();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Clearing every Realm object keeps data cached by an earlier test out of this one.
            realm.executeTransaction(Realm::deleteAll);
        }
        // Pending ratings live in the vote service singleton, which survives between tests, so the
        // rating contest's ratings are cleared here.
        BelsatroVoteService.getInstance().clearUnsentPendingVotes("cup-rating");
    }

    @After
    public void tearDown() throws Exception {
        AppTest.finishBackgroundWork();
    }

    @Test
    public void contestScreenShowsHeaderParticipantsShareAndPurchasesAndReloadsOnAServerChange() throws Exception {
        signIn();
        JsonObject purchase = JsonParser.parseString("{\"id\":\"p1\",\"key\":\"cup-vote\",\"status\":\"pending\",\"packageKey\":\"votes-5\"}").getAsJsonObject();
        // The caller is built from the uuid in the signed-in user's profile file, which is named
        // by the user's token, so the purchase belongs to this user.
        purchase.addProperty("caller", "user:" + json("profiles/" + BelsatroSettings.user().getToken() + ".json").getAsJsonObject().get("uuid").getAsString());
        write("purchases/p1.json", purchase.toString());
        // Five participant rows are expected under the header.
        BelsatroDefaultContestFragment screen = open("cup-vote", 5);

        assertEquals("Goal of the day", screen.titleView.getText().toString());
        // Texts are collected across the whole widget, so index 4 is the fifth row.
        assertEquals("Ilona, PPJ T12", texts(screen.participantWidget, R.id.inline_contest_participant_text).get(4));
        assertTrue(screen.timeView.getText().toString().startsWith("TIME LEFT "));
        assertEquals(View.GONE, screen.pendingVotesButton.getVisibility());
        screen.shareButton.performClick();
        // The share action starts an activity whose intent carries the share URL.
        assertTrue(next().getStringExtra("intent_share_url").endsWith("https://helsinkicup.example.com/vote"));

        // A vote changes the contest on the server; the Firebase stand-in reloads the screen, which now has the purchase.
        vote(screen, 0);
        assertTrue(AppTest.waitFor(() -> screen.pendingVotesButton.getVisibility() == View.VISIBLE));
        screen.pendingVotesButton.performClick();
        // The intent started by the pending-votes button is launched as a new screen, which should
        // list the pending purchase in its history.
        BelsatroScreenActivity history = AppTest.start(next());
        assertTrue(AppTest.waitFor(() -> AppTest.content(history) instanceof BelsatroPurchaseHistoryFragment
                && texts(AppTest.content(history).getView(), 0).contains("votes-5: pending")));
    }

    @Test
    public void aVoteIsRecordedAndTheServerRecomputesTheCounts() throws Exception {
        signIn();
        BelsatroDefaultContestFragment screen = open("cup-vote", 5);
        vote(screen, 1);
        // After one vote by this user, the second row's count reads 1.
        assertTrue(AppTest.waitFor(() -> texts(screen.participantWidget, R.id.inline_contest_row_count).get(1).equals("1")));

        JsonArray votes = json("votes/cup-vote.json").getAsJsonArray();
        // A vote by another caller for cup-vote-2 is written straight into the votes file, so the
        // next count must come from the server recomputing every entry.
        votes.add(JsonParser.parseString("{\"user\":\"device:x\",\"participantKey\":\"cup-vote-2\",\"votes\":1,\"free\":true,\"time\":\"2024-01-01T00:00:00Z\"}"));
        write("votes/cup-vote.json", votes.toString());
        vote(screen, 1);
        // The 3 is this user's first vote, plus the injected one, plus the second vote, all on the
        // participant of the second row.
        assertTrue(AppTest.waitFor(() -> texts(screen.participantWidget, R.id.inline_contest_row_count).get(1).equals("3")));
    }

    @Test
    public void usedUpFreeVotesShowTheRenewTimerUntilTheCooldownEnds() throws Exception {
        // One allowed vote and a much smaller cooldown value make the first vote use up the
        // allowance, and let the renew timer end within one waitFor.
        write("contests/cup-vote.json", read("contests/cup-vote.json").replace("\"maxContest\": 3", "\"maxContest\": 1").replace("86400000", "6000"));
        signIn();
        BelsatroDefaultContestFragment screen = open("cup-vote", 5);
        assertEquals(View.GONE, screen.renewTimer.getVisibility());
        vote(screen, 0);
        assertTrue(AppTest.waitFor(() -> screen.renewTimer.getVisibility() == View.VISIBLE));

        vote(screen, 1);
        // The second vote is refused on the device with a toast, and the next line checks that it
        // never reached the server.
        assertTrue(AppTest.waitFor(() -> "You have no votes left for now.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, json("votes/cup-vote.json").getAsJsonArray().size());
        // The timer hides itself once the cooldown runs out.
        assertTrue(AppTest.waitFor(() -> screen.renewTimer.getVisibility() == View.GONE));
    }

    @Test
    public void ratingsStayPendingUntilSubmitAndAllAreRequired() throws Exception {
        signIn();
        BelsatroDefaultContestFragment screen = open("cup-rating", 3);
        // The submit bar shows for this contest, whose ratings are sent together rather than one
        // at a time.
        assertTrue(AppTest.waitFor(() -> screen.submitLayout.getVisibility() == View.VISIBLE));
        rate(screen, 0);
        // Rating only marks the participant as pending; nothing is sent yet.
        assertTrue(AppTest.waitFor(() -> BelsatroVoteService.getInstance().getPendingVoteParticipantKeys().contains("cup-rating-1")));
        screen.submitButton.performClick();
        assertTrue(AppTest.waitFor(() -> "Rate every participant before submitting.".equals(ShadowToast.getTextOfLatestToast())));
        // The refused submit sends nothing, so the votes file does not exist.
        assertFalse(new File(BackendServer.workDir(), "votes/cup-rating.json").exists());

        rate(screen, 1);
        rate(screen, 2);
        // With all three participants pending, the submit goes through.
        assertTrue(AppTest.waitFor(() -> BelsatroVoteService.getInstance().getPendingVoteParticipantKeys().size() == 3));
        screen.submitButton.performClick();
        assertTrue(AppTest.waitFor(() -> screen.submitLayout.getVisibility() == View.GONE));
        assertEquals(3, json("votes/cup-rating.json").getAsJsonArray().size());
        // The thanks toast uses a custom view, so its text is read from the first text view in
        // that view.
        assertEquals("Thank you for your vote!", texts(ShadowToast.getLatestToast().getView(), 0).get(0));
    }

    @Test
    public void aSubmitThatFailsAfterTheScreenIsGoneStillShowsItsToast() throws Exception {
        signIn();
        BelsatroDefaultContestFragment screen = open("cup-rating", 3);
        for (int row = 0; row < 3; row++) rate(screen, row);
        assertTrue(AppTest.waitFor(() -> BelsatroVoteService.getInstance().getPendingVoteParticipantKeys().size() == 3));
        // With the backend stopped, the submit cannot reach the server.
        BackendServer.stop();
        screen.submitButton.performClick();
        // commitNow removes the fragment at once, before the submit result comes back, so the
        // toast has to be shown without the screen.
        screen.getParentFragmentManager().beginTransaction().remove(screen).commitNow();
        assertTrue(AppTest.waitFor(() -> "Rate every participant before submitting.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void leavingWithPendingRatingsDropsThem() throws Exception {
        signIn();
        BelsatroDefaultContestFragment screen = open("cup-rating", 3);
        rate(screen, 0);
        assertTrue(AppTest.waitFor(() -> !BelsatroVoteService.getInstance().getPendingVoteParticipantKeys().isEmpty()));
        Activity activity = screen.getActivity();
        // Pressing back with pending ratings opens a warning dialog instead of leaving.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // Confirming leaves the screen and drops the pending ratings without sending them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTest.waitFor(activity::isFinishing));
        assertTrue(BelsatroVoteService.getInstance().getPendingVoteParticipantKeys().isEmpty());
        assertFalse(new File(BackendServer.workDir(), "votes/cup-rating.json").exists());
    }

    @Test
    public void participatingUploadsThePickedPhotoAndDeleteRemovesTheEntry() throws Exception {
        signIn();
        BelsatroDefaultContestFragment screen = open("cup-photo", 1);
        // Tapping add image starts the image-selection screen. The failed-upload test passes the
        // same number 5001 to onImagePicked.
        screen.addImageLayout.performClick();
        Intent select = next();
        assertEquals("belsatro://select_image/5001", select.getStringExtra("intent_internal_url"));
        BelsatroScreenActivity picker = AppTest.start(select);
        assertTrue(AppTest.waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null));
        // The picker asks for an image through a result-returning activity, and the test answers
        // that request with a temporary file.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".jpg");
        // Three bytes let the upload be checked by file size on the server side.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertTrue(AppTest.waitFor(() -> screen.adapter.getRealItemCount() == 1));
        assertTrue(picker.isFinishing());
        // The new entry is the second one, after the entry already in the sample data, and its key
        // names the stored image file.
        JsonObject entry = json("participants/cup-photo.json").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals(3, Files.size(new File(BackendServer.workDir(), "images/" + entry.get("key").getAsString() + ".jpg").toPath()));

        // The wait's result is ignored; the long click below needs the row to be laid out.
        AppTest.waitFor(() -> screen.imageList.getChildCount() == 1);
        // A long click on the participant's own image deletes it on the device and on the server.
        screen.imageList.getChildAt(0).performLongClick();
        assertTrue(AppTest.waitFor(() -> screen.adapter.getRealItemCount() == 0));
        assertEquals(1, json("participants/cup-photo.json").getAsJsonArray().size());
    }

    @Test
    public void aFailedUploadShowsTheErrorAndDropsTheLoadingRow() throws Exception {
        BelsatroDefaultContestFragment screen = open("cup-photo", 1);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1});
        // The pick is fed straight to the image settings with the contest's number, skipping the
        // picker screen.
        BelsatroSettings.image().onImagePicked(5001, photo.getPath());
        assertTrue(AppTest.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast())));
        // A short settle lets the loading row be removed after the error toast.
        AppTest.settle(100);
        assertEquals(0, screen.adapter.getItemCount());
        assertEquals(1, json("participants/cup-photo.json").getAsJsonArray().size());
    }

    @Test
    public void skinsFollowTheContest() throws Exception {
        BelsatroDefaultContestFragment finished = open("cup-final", 3);
        assertEquals("The contest has ended", finished.timeView.getText().toString());
        // Result titles put the place before the participant's name, so the second row begins with
        // "2: ".
        assertEquals("2: Eero", texts(finished.participantWidget, R.id.participant_skin_result_title).get(1));
        assertEquals("2", texts(finished.participantWidget, R.id.participant_skin_result_vote_count).get(1));
        assertEquals(View.VISIBLE, views(finished, R.id.participant_skin_result_vote_count_icon).get(0).getVisibility());
        // The vote button's inner view is disabled once the contest has ended.
        assertFalse(((ViewGroup) views(finished, R.id.participant_skin_result_vote_button).get(0)).getChildAt(0).isEnabled());
    }

    @Test
    public void aVoteWhileNotSignedInShowsTheToastAndOpensSignUp() throws Exception {
        // No sign-in is done here, so the vote takes the sign-up path.
        BelsatroDefaultContestFragment screen = open("cup-vote", 5);
        vote(screen, 0);
        AppTest.settle(100);
        assertEquals("Sign in to vote.", ShadowToast.getTextOfLatestToast());
        assertEquals("belsatro://studio/profile", next().getStringExtra("intent_internal_url"));
        assertFalse(new File(BackendServer.workDir(), "votes/cup-vote.json").exists());
    }

    @Test
    public void backFirstPopsWhatWasAddedOnTopInsideTheContest() throws Exception {
        BelsatroDefaultContestFragment screen = open("cup-vote", 5);
        BelsatroArticleFragment onTop = new BelsatroArticleFragment();
        screen.addOnTop(onTop, true);
        AppTest.settle(100);
        assertTrue(onTop.getView().isShown());

        // Back must first remove the fragment added on top, leaving the contest shown and the
        // activity running.
        screen.getActivity().onBackPressed();
        AppTest.settle(100);
        assertFalse(onTop.isAdded());
        assertTrue(screen.getView().isShown());
        assertFalse(screen.getActivity().isFinishing());
    }

    private static void signIn() throws InterruptedException {
        // signUp completes asynchronously, so the login is awaited.
        BelsatroSettings.user().signUp("Tess Tester", "tess@example.com", null);
        assertTrue(AppTest.waitFor(() -> BelsatroSettings.user().isLoggedIn()));
    }

    /** Opens the contest and waits for its participant rows (below the header). */
    private static BelsatroDefaultContestFragment open(String key, int rows) throws InterruptedException {
        BelsatroScreenActivity activity = AppTest.open("belsatro://contest/" + key);
        BelsatroDefaultContestFragment[] screen = new BelsatroDefaultContestFragment[1];
        assertTrue(AppTest.waitFor(() -> {
            List<Fragment> children = ((BelsatroContestFragment) AppTest.content(activity)).getChildFragmentManager().getFragments();
            // The contest fragment hosts the screen as its first child fragment; until that
            // fragment is added, null keeps the wait going.
            screen[0] = children.isEmpty() ? null : (BelsatroDefaultContestFragment) children.get(0);
            // The rows sit two levels under the widget's first child, and their count includes the
            // header: cup-vote with 5 rows expects 6 children.
            return screen[0] != null && ((ViewGroup) ((ViewGroup) screen[0].participantWidget.getChildAt(0)).getChildAt(0)).getChildCount() == rows + 1;
        }));
        // Half a second more lets the loads and posts started by the rows finish.
        AppTest.settle(500);
        return screen[0];
    }

    /** Three steps up on the row's star bar, as the arrow key gives them. */
    private static void rate(BelsatroDefaultContestFragment screen, int row) {
        View bar = views(screen, R.id.participant_skin_result_rating_bar).get(row);
        for (int i = 0; i < 3; i++) bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call takes the next intent from the application's queue of started activities, so
        // calls must follow the order in which the screens were started. An empty queue fails the
        // test.
        assertNotNull(intent);
        return intent;
    }

    private static List<View> views(BelsatroDefaultContestFragment screen, int id) {
        return find(screen.participantWidget, id);
    }

    /** The views of the id under root (id 0: the text views). */
    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (id == 0 ? root instanceof TextView : root.getId() == id) found.add(root);
        // The search recurses through every group depth-first, so list indexes follow the layout
        // order of the rows.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Every match is cast to TextView, so a nonzero id must name text views.
        for (View view : find(root, id)) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    private static void vote(BelsatroDefaultContestFragment screen, int row) {
        views(screen, R.id.inline_contest_button).get(row).performClick();
    }

    private static JsonElement json(String path) throws Exception {
        return JsonParser.parseString(read(path));
    }

    private static String read(String path) throws Exception {
        // Files are read from the backend's work folder, which startBackend refilled with the
        // sample data.
        return new String(Files.readAllBytes(new File(BackendServer.workDir(), path).toPath()), "UTF-8");
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(BackendServer.workDir(), path);
        // Parent folders are made first, so a file in a new folder can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
