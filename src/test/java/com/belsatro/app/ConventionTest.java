package com.belsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.convention.BelsatroConventionView;
import com.belsatro.sdk.activity.convention.ConventionFragment;
import com.belsatro.sdk.activity.convention.TimeSlotViewHolder;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.service.settings.BelsatroSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * Timeline, list, search and favourites, and reminder settings of the convention screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ConventionTest {

    /**
     * Internal URL of the sample convention, whose slots the tests name by key.
     */
    private static final String URL = "belsatro://convention/helsinki-con";

    @Before
    public void setUp() throws Exception {
        AppTest.startBackend();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Deleting all Realm objects means slots, favourites and convention data are fetched
            // again, which the page-fetch test relies on.
            realm.executeTransaction(Realm::deleteAll);
        }
    }

    @After
    public void tearDown() throws Exception {
        AppTest.finishBackgroundWork();
    }

    /** Opens the convention; waits until both passes of the first update (updateContent) have shown the slots. */
    private static BelsatroConventionView open() throws InterruptedException {
        // Log counts add up over the whole test, so the wait is for two more endings than are
        // already logged. A second open in the same test, with two fetches already logged, waits
        // for four.
        long fetched = logged("fetch_timeslots") + 2;
        long shown = logged("_l") + 2;
        BelsatroConventionView view = ((ConventionFragment) AppTest.content(AppTest.open(URL))).conventionView;
        // A hidden loading layout alone is not enough, since the first pass may have shown the
        // slots before the second pass ends.
        assertTrue(AppTest.waitFor(() -> loaded(view) && logged("fetch_timeslots") >= fetched && logged("_l") >= shown));
        return view;
    }

    /** How often the view logged the end of a task named with the text ("_l": timeline or list shown). */
    private static long logged(String task) {
        // Only lines starting with "endTask[task_" count, and the text may appear anywhere in the
        // line.
        return ShadowLog.getLogsForTag("ConventionView").stream().filter(log -> log.msg.startsWith("endTask[task_") && log.msg.contains(task)).count();
    }

    private static boolean loaded(BelsatroConventionView view) {
        return view.loadingLayout.getVisibility() == View.GONE;
    }

    /** Headers and row titles of the list, top to bottom. */
    private static List<String> rows(BelsatroConventionView view) throws InterruptedException {
        // A settle comes first so the list lays out its rows, since only laid-out children are
        // read.
        AppTest.settle(200);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.listView.getChildCount(); i++) {
            TextView title = view.listView.getChildAt(i).findViewById(R.id.belsatro_convention_item_title);
            TextView header = view.listView.getChildAt(i).findViewById(R.id.belsatro_convention_header_title);
            // A row with no item title is taken as a header and marked with "# ".
            texts.add(title != null ? title.getText().toString() : "# " + header.getText());
        }
        return texts;
    }

    private static List<String> titles(BelsatroConventionView view) throws InterruptedException {
        List<String> titles = rows(view);
        // Drops the header rows that rows() marked.
        titles.removeIf(text -> text.startsWith("# "));
        return titles;
    }

    private static long favourites(String key) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(BelsatroFavouriteData.class).equalTo("key", key).count();
        }
    }

    private static TimeSlotViewHolder slot(BelsatroConventionView view, String key) {
        // The holder list is cast unchecked, searched linearly by slot key, and gives null when
        // the slot is not shown.
        for (TimeSlotViewHolder holder : (List<TimeSlotViewHolder>) view.timeSlotViews) {
            if (holder.timeSlot.getKey().equals(key)) return holder;
        }
        return null;
    }

    private static void search(BelsatroConventionView view, String term) throws InterruptedException {
        view.searchView.searchInput.setText(term);
        // The wait's result is not checked; the assertions that follow fail if the search did not
        // finish.
        AppTest.waitFor(() -> loaded(view));
    }

    @Test
    public void timelineShowsDaysVenuesAndSlots() throws Exception {
        BelsatroConventionView view = open();

        assertEquals(2, view.dayLayout.getChildCount());
        assertEquals("Courtyard", ((TextView) view.leftVenuesLayout.getChildAt(2).findViewById(R.id.belsatro_convention_left_venue_title)).getText().toString());
        // Number of time cells for the first day; the second day gives 25, so the count differs
        // per day.
        assertEquals(33, view.timeLayout.getChildCount());
        // The background becomes a bitmap drawable only after a later step, so it is awaited.
        assertTrue(AppTest.waitFor(() -> view.nestedLayout.getBackground() instanceof BitmapDrawable));

        // The second day button reloads the timeline with that day's three slots.
        view.dayLayout.getChildAt(1).performClick();
        assertTrue(AppTest.waitFor(() -> loaded(view) && view.timeSlotViews.size() == 3 && slot(view, "closing") != null));
        assertEquals(25, view.timeLayout.getChildCount());
    }

    @Test
    public void slotsArePlacedByTheirTimes() throws Exception {
        BelsatroConventionView view = open();

        TimeSlotViewHolder drawing = slot(view, "drawing");
        // Left offsets and widths are minutes times TIME_SLOT_DP_PX: this slot starts 30 minutes
        // into the timeline and lasts 90.
        assertEquals(30 * BelsatroConventionView.TIME_SLOT_DP_PX, drawing.left);
        assertEquals(90 * BelsatroConventionView.TIME_SLOT_DP_PX, drawing.width);
        assertEquals(360 * BelsatroConventionView.TIME_SLOT_DP_PX, slot(view, "concert").left);
        TimeSlotViewHolder opening = slot(view, "opening");
        // The holder's view is attached to the nested layout later, so its layout params are
        // checked only after that.
        assertTrue(AppTest.waitFor(() -> opening.itemView.getParent() == view.nestedLayout));
        // This slot starts at the start of the timeline, so its left margin is zero.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) opening.itemView.getLayoutParams()).leftMargin);
        assertEquals(45 * BelsatroConventionView.TIME_SLOT_DP_PX, opening.itemView.getLayoutParams().width);
    }

    @Test
    public void timeSlotsAreFetchedPageByPageToTheLastPage() throws Exception {
        open();

        try (Realm realm = Realm.getDefaultInstance()) {
            // Seven slots for the convention are present only if every page was fetched.
            assertEquals(7, realm.where(BelsatroTimeSlotData.class).equalTo("conventionKey", "helsinki-con").count());
            // The convention's internal update time is set once the fetch has finished.
            assertNotNull(realm.where(BelsatroConventionData.class).findFirst().getInternalUpdateTime());
        }
    }

    @Test
    public void aServerChangeReloadsTheTimeline() throws Exception {
        BelsatroConventionView view = open();

        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:18765/conventions/helsinki-con/timeslots/signing").openConnection();
        // An organiser adds a slot on the server.
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"dayId\":\"day-1\",\"venueId\":\"hall\",\"title\":\"Autographs\",\"start\":\"2030-07-13T14:00:00Z\","
                    + "\"end\":\"2030-07-13T15:00:00Z\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 means the backend stored the slot; the app learns of it only through its own
        // reload.
        assertEquals(200, put.getResponseCode());

        // Two loads may overlap for a moment; the slot ends at 14:00 of the day (240 minutes).
        assertTrue(AppTest.waitFor(() -> slot(view, "signing") != null && slot(view, "signing").left == 240 * BelsatroConventionView.TIME_SLOT_DP_PX));
    }

    @Test
    public void listFavouritesOnlyShowsStarredOrThePopup() throws Exception {
        BelsatroConventionView view = open();
        view.changeButton.performClick();
        // The five children are one header row and the four slots of the first day.
        assertTrue(AppTest.waitFor(() -> loaded(view) && view.listView.getChildCount() == 5));
        assertEquals(Arrays.asList("Opening ceremony", "Drawing class", "Anime quiz", "Evening concert"), rows(view).subList(1, 5));

        view.favouritesButton.performClick();
        // With no favourite yet, the favourites filter shows the popup and an empty list.
        assertTrue(AppTest.waitFor(() -> view.popupCard.getVisibility() == View.VISIBLE));
        assertEquals(0, titles(view).size());
        view.popupCard.performClick();
        // Tapping the popup turns the filter off again and brings back the full list.
        assertTrue(AppTest.waitFor(() -> !view.favouritesOnly && view.listView.getChildCount() == 5));

        // Child 3 is the quiz, the third slot row below the header; a tap on a list row stars it.
        view.listView.getChildAt(3).performClick();
        assertTrue(AppTest.waitFor(() -> favourites("quiz") == 1));
        view.favouritesButton.performClick();
        AppTest.waitFor(() -> loaded(view));
        assertEquals(Arrays.asList("Anime quiz"), titles(view));
        // Once a favourite exists, the popup stays hidden.
        assertEquals(View.GONE, view.popupCard.getVisibility());
    }

    @Test
    public void searchMatchesTermsTitleDescriptionAndTime() throws Exception {
        BelsatroConventionView view = open();

        view.searchButton.performClick();
        assertEquals(View.VISIBLE, view.searchView.getVisibility());
        // Matching ignores case, so the upper-case term still finds the drawing class.
        search(view, "WORKSHOP");
        assertEquals(Arrays.asList("Drawing class"), titles(view));
        search(view, "music");
        assertEquals(Arrays.asList("Evening concert"), titles(view));
        // A term matched against the slots' times picks the three slots of the second day, in
        // order.
        search(view, "Sun ");
        assertEquals(Arrays.asList("Cosplay parade", "Voice actor panel", "Closing ceremony"), titles(view));
    }

    @Test
    public void aFavouriteSetElsewhereShowsOnItsSlotAfterTheScreenResumes() throws Exception {
        BelsatroConventionView view = open();
        // The pause and resume come first, so the favourite changes while the resumed view is
        // showing.
        view.onPause(view.getLifecycleOwner());
        view.onResume(view.getLifecycleOwner());
        // The favourite is toggled through the static helper rather than through the view, as
        // another screen would do it.
        TimeSlotViewHolder.toggleFavourite(slot(view, "quiz").timeSlot, () -> { });
        assertTrue(AppTest.waitFor(() -> slot(view, "quiz").stateView.favourite));
    }

    @Test
    public void favouritesFilterKeepsToTheSelectedDay() throws Exception {
        BelsatroConventionView view = open();
        // In the timeline, a tap on a slot stars it.
        slot(view, "quiz").itemView.performClick();
        assertTrue(AppTest.waitFor(() -> slot(view, "quiz").stateView.favourite));

        view.favouritesButton.performClick();
        // The favourites filter dims other slots to a quarter alpha and leaves starred ones
        // opaque.
        assertEquals(0.25f, slot(view, "opening").itemView.getAlpha(), 0.01f);
        assertEquals(1f, slot(view, "quiz").itemView.getAlpha(), 0.01f);

        view.changeButton.performClick();
        assertTrue(AppTest.waitFor(() -> loaded(view) && view.listView.getChildCount() > 0));
        assertEquals(Arrays.asList("Anime quiz"), titles(view));
        // The second day has no favourite, so the popup shows and no titles remain.
        view.dayLayout.getChildAt(1).performClick();
        assertTrue(AppTest.waitFor(() -> loaded(view) && view.popupCard.getVisibility() == View.VISIBLE));
        assertEquals(0, titles(view).size());
    }

    @Test
    public void listOrderIsKeptAcrossARestart() throws Exception {
        BelsatroConventionView first = open();
        first.changeButton.performClick();
        assertTrue(AppTest.waitFor(() -> loaded(first) && first.listView.getChildCount() > 0));
        // Venue order regroups the list under venue headers.
        first.venueOrderButton.performClick();
        // The rebuilt list heads its groups by venue.
        List<String> byVenue = Arrays.asList("# Main Stage", "Opening ceremony", "Evening concert", "# Hall B", "Drawing class", "# Courtyard", "Anime quiz");
        assertTrue(AppTest.waitFor(() -> loaded(first)));
        assertEquals(byVenue, rows(first));

        // A second open in the same test stands for a restart, and the saved mode and order are
        // restored.
        BelsatroConventionView view = open();
        assertEquals(View.VISIBLE, view.listView.getVisibility());
        assertEquals("order_venue", view.listView.order);
        // The button for the order already in use is disabled.
        assertFalse(view.venueOrderButton.isEnabled());
        assertEquals(byVenue, rows(view));
    }

    @Test
    public void reminderPanelSlidesAndKeepsItsChoices() throws Exception {
        BelsatroConventionView view = open();

        view.notificationButton.performClick();
        // Half a second lets the panel finish sliding before its margin is read.
        AppTest.settle(500);
        assertEquals(View.VISIBLE, view.notificationSettingsCard.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) view.notificationSettingsCard.getLayoutParams()).topMargin);
        // 15 and enabled are the defaults, matching the fallbacks read below.
        assertEquals(15, view.notificationSettingsView.minutesPicker.getValue());
        assertTrue(view.notificationSettingsView.enabledButton.isChecked());

        EditText minutes = (EditText) view.notificationSettingsView.minutesPicker.getChildAt(0);
        minutes.requestFocus();
        minutes.setText("30");
        // The DONE action makes the picker take the typed value.
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        view.notificationSettingsView.enabledButton.performClick();
        // Turning reminders off disables the minutes picker.
        assertFalse(view.notificationSettingsView.minutesPicker.isEnabled());

        // Tapping the blocking view behind the panel closes it and saves the choices.
        view.blockView.performClick();
        AppTest.settle(500);
        assertEquals(View.INVISIBLE, view.notificationSettingsCard.getVisibility());
        assertEquals(View.GONE, view.blockView.getVisibility());
        assertEquals(30, BelsatroSettings.preferences().loadInt("time_before_convention_notification", 15));
        assertFalse(BelsatroSettings.preferences().loadBoolean("is_convention_notification_enabled", true));

        view.notificationButton.performClick();
        // Reopening shows the saved values, not the defaults.
        assertEquals(30, view.notificationSettingsView.minutesPicker.getValue());
        assertFalse(view.notificationSettingsView.enabledButton.isChecked());
    }
}
