/*
 * Shows a convention schedule in one of two modes: a horizontal timeline where each venue is a row
 * of time slot views, or a list of slots ordered by time or by venue, with day tabs, search, a
 * favourites filter and a notification settings panel. Data comes from Realm copies of the
 * convention and its time slots, refreshed from paged network fetches and from a Firebase
 * connection whose updates call updateContent again. The usual flow is bindConvention, then
 * selectDay and updateContent, then loadTimeSlotsFromDatabase, then either fetchTimeSlots or a
 * direct Realm load, and finally showTimeSlotsForDay or showTimeSlotsInList on the UI thread.
 * Named FutureTasks in taskWaiter track each stage, and refreshLoadingState keeps the loading
 * layout shown and polls every 300 ms until all of them have run. On the timeline, only slots near
 * the visible scroll window are attached to nestedLayout, and scrollTimelineTo recomputes that set
 * as the user scrolls.
 */
package com.belsatro.sdk.activity.convention;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.search.BelsatroSearchView;
import com.belsatro.sdk.db.realm.BelsatroCustomData;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionDayData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroTimeSlotData;
import com.belsatro.sdk.db.realm.model.convention.BelsatroVenueData;
import com.belsatro.sdk.db.realm.model.favourite.BelsatroFavouriteData;
import com.belsatro.sdk.service.BelsatroEventService;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.firebase.ConventionFirebaseConnection;
import com.belsatro.sdk.service.image.BelsatroImageService;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.service.image.ImageLoadListener;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.web.request.convention.FetchConventionTimeslots;
import com.belsatro.sdk.util.AnimationEndListener;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.concurrency.BelsatroResourcePool;
import com.belsatro.sdk.util.concurrency.BelsatroTaskWaiter;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.scroll.BelsatroHorizontalScrollView;
import com.belsatro.sdk.util.view.BelsatroLifecycleRelativeLayout;
import com.belsatro.sdk.util.view.popup.BelsatroPopupCardView;

import io.realm.Case;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BelsatroConventionView extends BelsatroLifecycleRelativeLayout {
    /**
     * One density-independent pixel in px; added to the time indicator margin so the line sits
     * just past the computed minute position.
     */
    public static final int ONE_DP_PX = BelsatroUtil.view().dpToPx(1.0F);
    /**
     * Pixels per minute of timeline: venue row width is totalMinutes times this, and the indicator
     * offset is seconds times this divided by 60, so at density 1 a 15 minute cell is 105 px.
     */
    public static final int TIME_SLOT_DP_PX = BelsatroUtil.view().dpToPx(7.0F);
    /**
     * Width of 35 minutes of timeline in px; refreshLoadingState includes it in its scroll log
     * output.
     */
    public static final int TIMELINE_WIDTH_PX = TIME_SLOT_DP_PX * 35;
    /**
     * Width of the fixed venue column; updateContent uses it as the left padding of the timeline
     * content so slots start right of the venue names.
     */
    public final int leftVenueWidth = BelsatroSettings.getDimensionPixelSize(R.dimen.belsatro_convention_left_venue_width);

    public ConventionFirebaseConnection firebaseConnection;
    public ConventionNotificationSettingsView notificationSettingsView;

    public BelsatroConventionData convention;
    public BelsatroConventionDayData selectedDay;

    /**
     * Integer.MIN_VALUE is a sentinel meaning the visible slot set has never been built;
     * scrollTimelineTo rebuilds whenever it sees it, and refreshLoadingState resets to it to force
     * a fresh layout.
     */
    public int lastScrollX = Integer.MIN_VALUE;
    /**
     * Replaced in initView with the real window width; scrollTimelineTo uses it for the right edge
     * of the visible window.
     */
    public int windowWidth = 500;

    /**
     * Day id to DayViewHolder for the day tabs; emptied and rebuilt on each updateDayViews call.
     */
    public final HashMap dayViews = new HashMap();
    /**
     * Venue id to VenueViewHolder; kept across updateContent calls so existing venue rows are
     * reused and only vanished ids are removed.
     */
    public final HashMap venueViews = new HashMap();
    /**
     * Every slot holder built for the selected day; replaced as a whole by showTimeSlotsForDay,
     * and its holders come from timeSlotPool.
     */
    public List timeSlotViews = new ArrayList();
    /**
     * Subset of timeSlotViews whose views are currently attached to nestedLayout, refreshed by
     * scrollTimelineTo.
     */
    public final ArrayList visibleTimeSlotViews = new ArrayList();
    /**
     * Holds the named loading tasks task_list_timeslots, task_timeline_load and
     * task_fetch_timeslots; running a FutureTask marks it done, which refreshLoadingState waits
     * for.
     */
    public final BelsatroTaskWaiter taskWaiter = new BelsatroTaskWaiter();

    /**
     * Empty means no search; a non-empty term makes loadListTimeSlots search across all days of
     * the convention instead of the selected day.
     */
    public String searchTerm = "";
    public ImageButton notificationButton;
    public ImageButton searchButton;
    public ImageButton favouritesButton;
    public Button venueOrderButton;
    public Button timeOrderButton;
    public ImageButton changeButton;
    public View currentTimeIndicator;
    public CardView notificationSettingsCard;
    public View blockView;
    /**
     * True once the timeline has been scrolled to the current time; onListToggleClick clears it so
     * the next completed load centres again.
     */
    public boolean timelineCentred = false;
    /**
     * Set when the search is closed while the timeline is showing; the next applySearchTerm
     * consumes it and then neither opens the list nor refreshes the loading state.
     */
    public boolean skipNextSearchRefresh = false;
    public boolean favouritesOnly = false;

    public View listControlLayout;
    public View dayFrame;
    public LinearLayoutCompat dayLayout;
    public FrameLayout nestedLayout;
    public BelsatroConventionListView listView;
    public View loadingLayout;
    public ViewGroup timeLayout;
    public ViewGroup leftVenuesLayout;
    public LinearLayout venuesLayout;
    public BelsatroHorizontalScrollView timeScroll;
    public LinearLayoutCompat topControlLayout;
    public BelsatroPopupCardView popupCard;

    public HorizontalScrollView dayScroll;
    public BelsatroSearchView searchView;
    /**
     * When false, updateContent only reloads the convention from Realm, and that load sets it back
     * to true before rebinding, so the second pass rebuilds the views.
     */
    public boolean contentNeedsReload = true;

    public BelsatroStyle conventionStyle;

    /**
     * Handles event service messages with what 53 whose obj is a slot key or article key: the
     * state view of the first matching holder is refreshed and true reports the message as
     * handled; anything else returns false.
     */
    public final Handler.Callback messageCallback = message -> {
        if (message.what == 53 && message.obj != null) {
            for (TimeSlotViewHolder holder : (List<TimeSlotViewHolder>) timeSlotViews) {
                if (holder.timeSlot != null && (message.obj.equals(holder.timeSlot.getKey()) ||
                        message.obj.equals(holder.timeSlot.getArticleKey()))) {
                    QLog.d("ConventionView", "onHandleMessage: %s or %s", message.obj, holder.timeSlot.getKey());
                    holder.stateView.refresh();
                    return true;
                }
            }
        }

        return false;
    };

    private BelsatroConventionDayData getSelectedDay() {
        return selectedDay;
    }

    /**
     * Image loading reports success off the UI thread, so the tiled background is posted to the UI
     * thread before it is set.
     */
    private void setNestedBackground(BitmapDrawable bitmapDrawable) {
        BelsatroWorkService.runOnUiThread(() -> nestedLayout.setBackground(bitmapDrawable));
    }

    public BelsatroConventionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BelsatroConventionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BelsatroConventionView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Every constructor ends here: inflates the layout, wires all listeners, applies stored
     * preferences and records the window width before any convention is bound.
     */
    public final void initView(Context context) {
        windowWidth = BelsatroUtil.view().getWindowWidth(context);
        // Registered at construction and on resume, and removed in onPause.
        BelsatroEventService.getInstance().addCallback(messageCallback);
        LayoutInflater.from(context).inflate(R.layout.belsatro_convention_view, this, true);
        topControlLayout = findViewById(R.id.belsatro_convention_view_top_control_layout);
        nestedLayout = findViewById(R.id.convention_view_nested_relative_layout);
        currentTimeIndicator = findViewById(R.id.convention_view_current_time);
        innerScroll = findViewById(R.id.convention_view_inner_scroll);

        NestedScrollView outerScroll = findViewById(R.id.convention_view_outer_scroll);
        // Vertical scrolling moves venue rows up and down, so slot margins and the visible set are
        // recomputed on it too.
        outerScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onOuterScrollChange);

        timeLayout = findViewById(R.id.convention_view_time_layout);
        leftVenuesLayout = findViewById(R.id.convention_view_left_venues_layout);
        venuesLayout = findViewById(R.id.convention_view_venues_layout);
        timeScroll = findViewById(R.id.convention_view_time_scroll);
        // The time header is never scrolled by touch; it follows innerScroll through
        // onTimelineScroll.
        timeScroll.setScrollingEnabled(false);
        dayFrame = findViewById(R.id.convention_view_day_frame);
        dayScroll = findViewById(R.id.convention_view_day_scroll);
        dayLayout = findViewById(R.id.convention_view_day_layout);
        listView = findViewById(R.id.belsatro_convention_list_view);
        loadingLayout = findViewById(R.id.convention_view_loading_layout);
        changeButton = findViewById(R.id.belsatro_convention_change_button);
        changeButton.setOnClickListener(this::onListToggleClick);
        listControlLayout = findViewById(R.id.convention_view_list_control_layout);
        timeOrderButton = findViewById(R.id.convention_view_list_control_left_button_time);
        timeOrderButton.setOnClickListener(this::onOrderButtonClick);
        venueOrderButton = findViewById(R.id.convention_view_list_control_right_button_venues);
        venueOrderButton.setOnClickListener(this::onOrderButtonClick);
        favouritesButton = findViewById(R.id.convention_favourites_only_button);
        favouritesButton.setOnClickListener(this::onFavouritesClick);
        searchView = findViewById(R.id.convention_view_search_view);
        searchView.setShowSearchButton(false);
        searchView.setOnSearchListener(this::applySearchTerm);
        searchButton = findViewById(R.id.convention_search_button);
        searchButton.setOnClickListener(this::onSearchButtonClick);
        notificationButton = findViewById(R.id.convention_notification_button);
        notificationButton.setOnClickListener(this::onNotificationButtonClick);
        popupCard = findViewById(R.id.convention_view_popup);
        popupCard.setTitle(BelsatroSettings.getString(R.string.belsatro_convention_no_favourites_popup_title));
        popupCard.setDescription(BelsatroSettings.getString(R.string.belsatro_convention_no_favourites_popup_description));
        popupCard.setButtonText(BelsatroSettings.getString(R.string.belsatro_convention_no_favourites_popup_button_text));
        popupCard.setOnClickListener(this::onFavouritesClick);
        blockView = findViewById(R.id.convention_view_block_view);
        blockView.setOnClickListener(v -> toggleNotificationSettings(false));
        notificationSettingsCard = findViewById(R.id.convention_view_notification_settings_card);
        notificationSettingsView = findViewById(R.id.convention_view_notification_settings_view);

        // Runs with convention still null, so only resource defaults and stored preferences apply
        // here; bindConvention calls it again on the first bind to apply the convention's own
        // custom data.
        applyPreferences();

        // Set last so that scroll callbacks cannot arrive before the fields used by
        // scrollTimelineTo have been assigned.
        innerScroll.setOnScrollChangeListener(this::onTimelineScroll);
    }

    /**
     * The button for the active order is disabled so it reads as the selected mode, the choice is
     * stored as a preference, and the list is reloaded in the new order; a view that matches
     * neither button still triggers the reload.
     */
    public final void onOrderButtonClick(View view) {
        if (timeOrderButton.equals(view)) {
            timeOrderButton.setEnabled(false);
            venueOrderButton.setEnabled(true);
            listView.setOrder("order_time");
            BelsatroSettings.preferences().storeString("belsatro_preference_convention_list_order", "order_time");
        } else if (venueOrderButton.equals(view)) {
            timeOrderButton.setEnabled(true);
            venueOrderButton.setEnabled(false);
            listView.setOrder("order_venue");
            BelsatroSettings.preferences().storeString("belsatro_preference_convention_list_order", "order_venue");
        }

        loadListTimeSlots();
        refreshLoadingState();
    }

    /**
     * Showing the search hides the day strip, focuses the input and opens the keyboard; hiding it
     * restores the strip, clears any active term and closes the keyboard.
     */
    public final void setSearchVisible(boolean visible) {
        if (visible) {
            searchButton.setImageResource(R.drawable.belsatro_ic_search_off);
            searchView.setVisibility(View.VISIBLE);
            searchView.searchInput.requestFocus();
            BelsatroUtil.text().toggleKeyboard(searchView.searchInput, true);
            dayFrame.setVisibility(View.GONE);
        } else {
            dayFrame.setVisibility(View.VISIBLE);
            searchButton.setImageResource(R.drawable.belsatro_ic_search);
            searchView.setVisibility(View.GONE);

            if (!CTextUtils.isEmpty(searchTerm)) {
                if (listView.getVisibility() == GONE) {
                    skipNextSearchRefresh = true; // This is to prevent the listview from refreshing twice
                }

                searchView.setSearchTerm(null);
            }

            BelsatroUtil.text().toggleKeyboard(searchView.searchInput, false);
        }
    }

    /**
     * Acts as a toggle: the panel opens unless it is already visible.
     */
    public final void onNotificationButtonClick(View view) {
        toggleNotificationSettings(notificationSettingsCard.getVisibility() != View.VISIBLE);
    }

    public final void onSearchButtonClick(View view) {
        setSearchVisible(!(searchView.getVisibility() == View.VISIBLE));
    }

    /**
     * Reads matching slots from Realm asynchronously and hands detached copies to
     * showTimeSlotsInList, which completes task_list_timeslots; without a convention and selected
     * day nothing is registered and it returns.
     */
    public final void loadListTimeSlots() {
        if (convention == null || selectedDay == null) {
            QLog.w("ConventionView", "No selected day");
            return;
        }

        FutureTask<Boolean> updateListTask = taskWaiter.obtainSimpleBooleanTask();
        // Registered before the read starts so refreshLoadingState sees an unfinished task and
        // keeps the loading layout up until the list is filled.
        taskWaiter.addTask(updateListTask, "task_list_timeslots");

        // Captured outside the Realm lambda so the query uses the day selected at call time even
        // if selection changes before it runs.
        String selectedDayID = selectedDay.getId();

        BelsatroRealmHelper.read(realm -> {
            RealmQuery query = realm.where(BelsatroTimeSlotData.class);

            // Search takes precedence over the favourites filter and ignores the selected day; it
            // matches the term case-insensitively in any of four text fields, restricted to this
            // convention.
            if (!CTextUtils.isEmpty(searchTerm)) {
                QLog.d("ConventionView", "Realm search: %s", searchTerm);
                query.beginGroup()
                        .contains("searchTerms", searchTerm, Case.INSENSITIVE).or()
                        .contains("title", searchTerm, Case.INSENSITIVE).or()
                        .contains("description", searchTerm, Case.INSENSITIVE).or()
                        .contains("timeText", searchTerm, Case.INSENSITIVE).endGroup()
                        .equalTo("conventionKey", convention.getKey());
            } else if (favouritesOnly) {
                // Favourite keys are matched against both a slot's own key and its article key, so
                // favouriting either one shows the slot.
                RealmResults<BelsatroFavouriteData> realmResults = realm.where(BelsatroFavouriteData.class).findAll();
                String[] favouriteIDs = new String[realmResults.size()];

                for (int x = 0; x < realmResults.size(); x++) {
                    BelsatroFavouriteData data = realmResults.get(x);

                    if (data != null) {
                        favouriteIDs[x] = data.getKey();
                    }
                }

                query
                        .equalTo("dayId", selectedDayID)
                        .beginGroup().in("key", favouriteIDs).or()
                        .in("articleKey", favouriteIDs).endGroup();
            } else {
                query.equalTo("dayId", selectedDayID);
            }

            RealmResults realmResults = query.findAll();

            if (realmResults != null) {
                // Copies are detached from Realm so the list can be used after the read
                // transaction closes and on another thread.
                return realm.copyFromRealm(realmResults);
            }

            return null;
        }).onResult(this::showTimeSlotsInList).runTransactionAsync();
    }

    /**
     * Loads slots for the timeline asynchronously; onTimeSlotsLoaded then filters them to the
     * selected day and builds holders, and showTimeSlotsForDay completes task_timeline_load.
     */
    public final void loadTimelineTimeSlots() {
        if (convention == null || selectedDay == null) {
            QLog.w("ConventionView", "No selected day");
            return;
        }

        // Start time is kept only to log how long the load took.
        long startTime = System.currentTimeMillis();
        FutureTask<Boolean> updateListTask = taskWaiter.obtainSimpleBooleanTask();
        taskWaiter.addTask(updateListTask, "task_timeline_load");

        BelsatroRealmHelper.read(realm -> {
            RealmResults realmResults = realm.where(BelsatroTimeSlotData.class).equalTo("dayId", selectedDay.getId()).or().equalTo("conventionKey", convention.getKey()).findAll();

            if (realmResults != null) {
                return realm.copyFromRealm(realmResults);
            }

            return null;
        }).onResult(timeSlotsList -> {
            QLog.i("ConventionView", "Convention Timeslots[%s] loaded [%s]", timeSlotsList != null ? timeSlotsList.size() : 0, BelsatroUtil.time().logTimeFrom(startTime));
            onTimeSlotsLoaded(timeSlotsList);
        }).runTransactionAsync();
    }

    /**
     * Aligns the time header with the current horizontal scroll of the venue rows and re-lays out
     * the visible slots.
     */
    public final void scrollTimeToCurrent() {
        timeScroll.scrollTo(innerScroll.getScrollX(), 0);
        scrollTimelineTo(null);
    }

    /**
     * Stores the bound convention with its internal update time cleared; called when a slot fetch
     * page fails.
     */
    public final void saveConventionCopy() {
        BelsatroRealmHelper.transaction(realm -> {
            if (convention != null) {
                convention.setInternalUpdateTime(null);
                realm.copyToRealmOrUpdate(convention);
            }
        }).runTransactionAsync();
    }

    /**
     * Venue rows may not be measured yet, so this retries every 200 ms until venuesLayout has a
     * height, then stretches the time indicator over all rows.
     */
    public final void updateTimeIndicatorHeight() {
        int height = venuesLayout.getMeasuredHeight();

        if (height > 0) {
            BelsatroUtil.view(currentTimeIndicator).setViewHeight(height);
        } else {
            BelsatroWorkService.runOnUiThreadDelayed(this::updateTimeIndicatorHeight, 200);
        }
    }

    /**
     * Set at the start of updateContent; refreshLoadingState logs the total loading time from it.
     */
    public long loadStartTime;

    /**
     * Factory for timeSlotPool: each pooled holder inflates its own slot layout without a parent,
     * because scrollTimelineTo attaches it to nestedLayout later.
     */
    public final TimeSlotViewHolder createTimeSlotView() {
        return new TimeSlotViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.belsatro_time_slot_layout, null, false));
    }

    /**
     * With contentNeedsReload false this only triggers a Realm reload of the convention, which
     * sets the flag and calls back here through bindConvention; with the flag true it rebuilds day
     * tabs, venue rows, list lookup maps and the time header, then starts the slot load.
     */
    public final void updateContent() {
        QLog.d("ConventionView", "totalLoadingTime: loading started");
        loadStartTime = System.currentTimeMillis();

        if (convention == null) {
            QLog.w("ConventionView", "UpdateContent() conventionView: null");
            return;
        }

        // Created once per view; each Firebase update re-enters updateContent, which goes through
        // the Realm reload path described above.
        if (firebaseConnection == null) {
            firebaseConnection = ConventionFirebaseConnection.init(convention.getKey());
            firebaseConnection.startConnection(getLifecycleOwner());
            firebaseConnection.setOnUpdate(this::updateContent);
        }

        if (!contentNeedsReload) {
            loadConventionFromDatabase();
        } else {
            if (convention != null) {
                HashSet<String> venueIds = new HashSet<>(); // For cleaning up removed venues from UI
                RealmList<BelsatroVenueData> venues = convention.getVenues();
                // Venues are ordered by their position field; the list adapter receives this same
                // order, and showTimeSlotsInList uses it for venue grouping.
                Collections.sort(venues, venueComparator);
                updateDayViews();

                for (BelsatroVenueData venue : venues) {
                    venueIds.add(venue.getId());
                    VenueViewHolder v = (VenueViewHolder) venueViews.get(venue.getId());

                    if (v == null) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        v = new VenueViewHolder(
                                inflater.inflate(R.layout.belsatro_venue_layout, venuesLayout, false),
                                inflater.inflate(R.layout.belsatro_convention_left_venue_view, leftVenuesLayout, false));
                        venueViews.put(venue.getId(), v);
                        venuesLayout.addView(v.itemView);
                        leftVenuesLayout.addView(v.leftVenueView);
                    }

                    v.bind(conventionStyle, venue);
                }

                listView.setConventionStyle(conventionStyle);
                listView.adapter.venues.clear();
                listView.adapter.venues.addAll(venues);
                listView.adapter.venuesById.clear();

                for (BelsatroVenueData venue : venues) {
                    listView.adapter.venuesById.put(venue.getId(), venue);
                }

                listView.daysById.clear();

                for (BelsatroConventionDayData day : convention.getDays()) {
                    listView.daysById.put(day.getId(), day);
                }

                // Remove removed venues
                for (String key : new ArrayList<>((Set<String>) venueViews.keySet())) {
                    if (!venueIds.contains(key)) {
                        VenueViewHolder v = (VenueViewHolder) venueViews.remove(key);

                        if (v != null) {
                            venuesLayout.removeView(v.itemView);
                            leftVenuesLayout.removeView(v.leftVenueView);
                        }
                    }
                }

                // Started before the time header is built; the loading layout stays up until the
                // slot tasks finish, whatever order the remaining UI work runs in.
                loadTimeSlotsFromDatabase();

                BelsatroConventionDayData day = getSelectedDay();

                if (day == null) {
                    QLog.w("ConventionView", "Unable to set time periods: Day is null");
                } else {
                    // The header has one cell per 15 minutes; each cell is as wide as 15 minutes
                    // of timeline so a label stays above its own time.
                    final int SLOT_SPAN = 15;
                    final int TIME_PERIOD_WIDTH_PX = TIME_SLOT_DP_PX * SLOT_SPAN;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(day.getStart());
                    // Shifts the header left by half a cell so each label is centred on its tick;
                    // at density 1 with a 200 px venue column the padding is 200 - 52 = 148.
                    int paddingLeft = leftVenueWidth - (TIME_PERIOD_WIDTH_PX / 2);
                    nestedLayout.setPadding(leftVenueWidth, 0, 0, 0);
                    timeScroll.setPadding(paddingLeft, 0, 0, 0);
                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.setTime(day.getEnd());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    // Day length in minutes, for example 09:00 to 12:00 gives 180, so venue rows
                    // are at least 180 * 7 + padding px wide at density 1.
                    int totalMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(calendarEnd.getTimeInMillis() - calendar.getTimeInMillis());
                    int width = totalMinutes * TIME_SLOT_DP_PX + paddingLeft;
                    venuesLayout.setMinimumWidth(width);
                    timeLayout.removeAllViews();

                    // Inclusive of the end time: 09:00 to 12:00 produces 13 labels, 09:00, 09:15,
                    // up to 12:00.
                    while (!calendar.after(calendarEnd)) {
                        int minute = calendar.get(Calendar.MINUTE);
                        String hour = BelsatroUtil.time().addZeroToLessThanTen(calendar.get(Calendar.HOUR_OF_DAY));
                        String minutes = BelsatroUtil.time().addZeroToLessThanTen(minute);
                        TextView textView = (TextView) inflater.inflate(R.layout.belsatro_convention_time_cell, timeLayout, false);
                        BelsatroUtil.text(textView)
                                .html(hour + ":" + minutes)
                                .setViewWidth(TIME_PERIOD_WIDTH_PX);

                        // Full and half hours are drawn bold to make the scale easier to read.
                        if (minute == 0 || minute == 30) {
                            textView.setTypeface(null, Typeface.BOLD);
                        }

                        timeLayout.addView(textView);
                        calendar.add(Calendar.MINUTE, SLOT_SPAN);
                    }
                }

                updateCurrentTimeIndicator();
                updateTimeIndicatorHeight();
                refreshLoadingState();
            }

            contentNeedsReload = false;
        }
    }

    /**
     * Places the indicator only when now lies strictly between the selected day's start and end,
     * otherwise hides it, and in both cases reschedules itself five seconds later.
     */
    public final void updateCurrentTimeIndicator() {
        BelsatroConventionDayData day = getSelectedDay();

        if (day == null) {
            return;
        }

        Calendar calendar = BelsatroUtil.time().getCalendarNow();
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(day.getStart());
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(day.getEnd());

        if (calendar.after(calendarStart) && calendar.before(calendarEnd)) {
            // Positions are computed from clock time of day, not from the full timestamps; for a
            // 09:00 start and a 10:30:15 now this gives 32400 and 37815 seconds, so 5415 seconds
            // have passed.
            int startSeconds = (int) TimeUnit.MINUTES.toSeconds(calendarStart.get(Calendar.MINUTE)) + (int) TimeUnit.HOURS.toSeconds(calendarStart.get(Calendar.HOUR_OF_DAY));
            int nowSeconds = ((int) TimeUnit.MINUTES.toSeconds(calendar.get(Calendar.MINUTE))) + calendar.get(Calendar.SECOND) + (int) TimeUnit.HOURS.toSeconds(calendar.get(Calendar.HOUR_OF_DAY));
            int secondsPassed = nowSeconds - startSeconds;

            if (secondsPassed < 0) { // Midnight cross
                // For a day starting 22:00 and now 01:00, 3600 - 79200 = -75600, and adding one
                // day gives 10800 seconds, three hours.
                secondsPassed += (int) TimeUnit.DAYS.toSeconds(1);
            }

            // Five minutes are represented by 35 dp pixels
            int calculatedPixels = (TIME_SLOT_DP_PX * secondsPassed) / 60;
            // Continuing the example at density 1, 7 * 5415 / 60 = 631 px, and the indicator
            // animates to a margin of 632.
            animateTimeIndicator(ONE_DP_PX + calculatedPixels);

            if (currentTimeIndicator.getVisibility() != View.VISIBLE) {
                currentTimeIndicator.setVisibility(View.VISIBLE);
            }
        } else if (currentTimeIndicator.getVisibility() != View.GONE) {
            currentTimeIndicator.setVisibility(View.GONE);
        }

        // Cancelling first keeps only one pending update even when this is called from several
        // places.
        BelsatroWorkService.cancelDelayedUiTask(timeIndicatorUpdate);
        BelsatroWorkService.runOnUiThreadDelayed(timeIndicatorUpdate, 5000);
    }

    /**
     * Clears and rebuilds every day tab, so a selected-day indicator is set only when a day is
     * selected and the tab's id is non-empty.
     */
    public final void updateDayViews() {
        if (convention == null) {
            return;
        }

        dayViews.clear();
        dayLayout.removeAllViews();
        List<BelsatroConventionDayData> days = convention.getDays();

        if (days == null) {
            QLog.w("ConventionView", "No day data");
            return;
        }

        QLog.d("ConventionView", "days count: %s", days.size());

        for (BelsatroConventionDayData day : days) {
            DayViewHolder v = (DayViewHolder) dayViews.get(day.getId());

            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = new DayViewHolder(inflater.inflate(R.layout.belsatro_day_layout, dayLayout, false));
                dayViews.put(day.getId(), v);
                dayLayout.addView(v.itemView);
            }

            // Tapping a tab calls selectDay, which ignores the day that is already selected.
            v.bind(day, conventionStyle, this::selectDay);

            if (selectedDay != null) {
                String dayID = day.getId();

                if (!CTextUtils.isEmpty(dayID)) {
                    boolean isSelected = dayID.equals(selectedDay.getId());
                    v.selectedIndicator.setVisibility(isSelected ? VISIBLE : INVISIBLE);
                }
            }
        }
    }

    /**
     * Stops slot refresh messages and the indicator timer while paused; onResume re-registers the
     * callback and restarts the timer.
     */
    @Override
    public final void onPause(LifecycleOwner owner) {
        super.onPause(owner);
        BelsatroEventService.getInstance().removeCallback(messageCallback);
        BelsatroWorkService.cancelDelayedUiTask(timeIndicatorUpdate);
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        super.onResume(owner);
        BelsatroEventService.getInstance().addCallback(messageCallback);
        updateCurrentTimeIndicator();
    }

    /**
     * Closes the Firebase connection for this view's lifecycle owner before handing the runnable
     * to the parent.
     */
    @Override
    public void setOnDestroy(Runnable onDestroy) {
        firebaseConnection.onDestroy(getLifecycleOwner());
        super.setOnDestroy(onDestroy);
    }

    /**
     * A non-empty term clears every day tab's selection because search results span all days; an
     * empty term restores tabs through updateDayViews. The list is emptied at once and reloaded
     * with the new filter.
     */
    public final void applySearchTerm(String terms) {
        this.searchTerm = terms;

        if (!CTextUtils.isEmpty(searchTerm)) {
            for (DayViewHolder v : (Collection<DayViewHolder>) dayViews.values()) {
                v.selectedIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            updateDayViews();
        }

        listView.setSearch(!CTextUtils.isEmpty(searchTerm));
        listView.loadedTimeSlots.clear();
        listView.adapter.clear();
        listView.adapter.clearHeaders();
        listView.adapter.notifyDataSetChanged();
        loadListTimeSlots();

        // When the flag was set by closing the search from the timeline, the list stays hidden and
        // only the reload above runs.
        if (skipNextSearchRefresh) {
            skipNextSearchRefresh = false;
        } else {
            if (listView.getVisibility() != View.VISIBLE) {
                setListVisible(true);
            }

            refreshLoadingState();
        }
    }

    /**
     * Reloads the stored convention by key and rebinds it; contentNeedsReload is set first so the
     * resulting updateContent rebuilds the views. A missing row leaves the current view as it is.
     */
    public final void loadConventionFromDatabase() {
        if (convention == null) {
            return;
        }

        BelsatroRealmHelper.read(realm -> {
            BelsatroConventionData c = realm.where(BelsatroConventionData.class).equalTo("key", convention.getKey()).findFirst();

            if (c != null) {
                return realm.copyFromRealm(c);
            }

            return null;
        }).onResult(convention -> {
            if (convention == null) {
                return;
            }

            contentNeedsReload = true;
            bindConvention(convention);
        }).runTransactionAsync();
    }

    /**
     * Registers task_fetch_timeslots only when no unfinished one exists, so overlapping calls
     * share one pending task, then checks whether Realm has any slot rows at all.
     */
    public final void loadTimeSlotsFromDatabase() {
        FutureTask<Boolean> fetchTimeSlotsTask = taskWaiter.getTask("task_fetch_timeslots");

        if (fetchTimeSlotsTask == null || fetchTimeSlotsTask.isDone()) {
            FutureTask<Boolean> task = taskWaiter.obtainSimpleBooleanTask();
            taskWaiter.addTask(task, "task_fetch_timeslots");
        }

        BelsatroRealmHelper.read(realm -> {
            if (convention == null) {
                return false;
            }

            // The count covers every stored slot, not only this convention's.
            return realm.where(BelsatroTimeSlotData.class).count() > 0;
        }).onResult(this::loadTimeSlotsIfNeeded).runTransactionAsync();
    }

    public final void onListToggleClick(View v) {
        // Resetting timelineCentred lets refreshLoadingState centre the timeline on the current time
        // again when it is shown.
        timelineCentred = false;
        boolean visible = listView.getVisibility() != View.VISIBLE;
        BelsatroSettings.preferences().storeBoolean("belsatro_preference_convention_is_list", visible);
        setListVisible(visible);

        if (visible) {
            loadListTimeSlots();
        } else {
            loadTimelineTimeSlots();
        }

        refreshLoadingState();
    }

    /**
     * Resource defaults are overridden by the convention's custom JSON when present; the stored
     * list order is the default before that JSON, while the stored list-or-timeline choice
     * overrides both.
     */
    public final void applyPreferences() {
        boolean isListOpen = BelsatroSettings.getBoolean(R.bool.belsatro_convention_is_list);
        boolean controlsEnabled = BelsatroSettings.getBoolean(R.bool.belsatro_convention_top_controls_enabled);
        String listMode = BelsatroSettings.preferences().loadString("belsatro_preference_convention_list_order", BelsatroSettings.getString(R.string.belsatro_convention_default_list_mode));

        if (convention != null) {
            BelsatroCustomData customData = convention.getCustomData();

            if (customData != null) {
                JSONObject defs = customData.getJSON();

                if (defs != null) {
                    isListOpen = defs.optBoolean("is_list_open_default", isListOpen);
                    controlsEnabled = defs.optBoolean("is_top_controls_enabled", controlsEnabled);
                    listMode = defs.optString("list_default_mode", listMode);
                }
            }
        }

        if (!CTextUtils.isEmpty(listMode)) {
            listView.setOrder(listMode);

            if ("order_time".equals(listMode)) {
                venueOrderButton.setEnabled(true);
                timeOrderButton.setEnabled(false);
            } else {
                venueOrderButton.setEnabled(false);
                timeOrderButton.setEnabled(true);
            }
        } else {
            // With no order configured anywhere, venue order is chosen and stored, and the list is
            // reloaded.
            onOrderButtonClick(venueOrderButton);
        }

        topControlLayout.setVisibility(controlsEnabled ? View.VISIBLE : View.GONE);
        // The favourites filter comes only from the stored preference, never from the convention.
        favouritesOnly = BelsatroSettings.preferences().loadBoolean("belsatro_preference_convention_is_favourites_only", false);

        if (favouritesOnly) {
            favouritesButton.setImageResource(R.drawable.belsatro_ic_star_filled);
        } else {
            favouritesButton.setImageResource(R.drawable.belsatro_ic_star_hollow);
        }

        setListVisible(BelsatroSettings.preferences().loadBoolean("belsatro_preference_convention_is_list", isListOpen));
    }

    /**
     * Any running animation is cleared first so a hide can cancel a fade-in; hiding an already
     * hidden popup does nothing.
     */
    public final void showPopup(boolean show) {
        popupCard.clearAnimation();

        if (show) {
            popupCard.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            popupCard.startAnimation(fadeIn);
        } else if (popupCard.getVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            // The listener on fadeOut is constructed with the popup and is attached to the
            // animation that hides it.
            fadeOut.setAnimationListener(new AnimationEndListener(popupCard));
            popupCard.startAnimation(fadeOut);
        }
    }

    /**
     * Flips and stores the filter, then refreshes whichever mode is visible: the list is reloaded,
     * while on the timeline the hidden list is emptied and every slot holder is told the new
     * filter.
     */
    public final void onFavouritesClick(View v) {
        showPopup(false);
        favouritesOnly = !favouritesOnly;
        BelsatroSettings.preferences().storeBoolean("belsatro_preference_convention_is_favourites_only", favouritesOnly);

        boolean listViewOn = listView.getVisibility() == View.VISIBLE;

        if (favouritesOnly) {
            favouritesButton.setImageResource(R.drawable.belsatro_ic_star_filled);
        } else {
            favouritesButton.setImageResource(R.drawable.belsatro_ic_star_hollow);
        }

        if (listViewOn) {
            loadListTimeSlots();
        } else {
            listView.loadedTimeSlots.clear();
            listView.adapter.clear();
            listView.adapter.clearHeaders();
            listView.adapter.notifyDataSetChanged();
        }

        for (TimeSlotViewHolder holder : (List<TimeSlotViewHolder>) timeSlotViews) {
            holder.setFavouritesOnly(favouritesOnly);
        }

        refreshLoadingState();
    }

    /**
     * No-op when already in the requested mode. The list mode stops the indicator timer because
     * the timeline is hidden; the timeline mode closes any search and restarts the timer.
     */
    public final void setListVisible(boolean visible) {
        if (visible == (listView.getVisibility() == View.VISIBLE)) {
            return;
        }

        if (visible) {
            changeButton.setImageResource(R.drawable.belsatro_ic_convention);
            listView.setVisibility(View.VISIBLE);
            timeScroll.setVisibility(View.GONE);
            listControlLayout.setVisibility(View.VISIBLE);
            BelsatroWorkService.cancelDelayedUiTask(timeIndicatorUpdate);
        } else {
            setSearchVisible(false);
            changeButton.setImageResource(R.drawable.belsatro_ic_list);
            listView.setVisibility(View.GONE);
            timeScroll.setVisibility(View.VISIBLE);
            listControlLayout.setVisibility(View.GONE);
            updateCurrentTimeIndicator();
        }

        showPopup(false);
    }

    /**
     * Slides the settings card by animating its top margin between minus its height and 0, and
     * fades the block view behind it; tapping the block view calls this with false.
     */
    public final void toggleNotificationSettings(boolean visible) {
        ValueAnimator topMarginAnimator = null;
        MarginLayoutParams layoutParams = (MarginLayoutParams) notificationSettingsCard.getLayoutParams();
        final int viewHeight = BelsatroUtil.view().getViewHeight(notificationSettingsCard);

        if (visible) {
            notificationSettingsCard.setVisibility(View.VISIBLE);

            // Defaults are 15 minutes and enabled when nothing is stored.
            int minutesBefore = BelsatroSettings.preferences().loadInt("time_before_convention_notification", 15);
            boolean notificationsEnabled = BelsatroSettings.preferences().loadBoolean("is_convention_notification_enabled", true);
            ViewGroup contentLayout = notificationSettingsView.contentLayout;

            if (contentLayout != null) {
                // Layout transitions are turned off before the values are set so changing them
                // does not animate.
                contentLayout.setLayoutTransition(null);
            }

            NumberPicker minutesPicker = notificationSettingsView.minutesPicker;

            if (minutesPicker != null) {
                minutesPicker.setValue(minutesBefore);
            }

            CompoundButton enabledButton = notificationSettingsView.enabledButton;

            if (enabledButton != null) {
                enabledButton.setChecked(notificationsEnabled);
            }

            notificationSettingsView.refresh();
            notificationButton.setImageResource(R.drawable.belsatro_ic_notifications_filled);

            // A margin of 0 is treated as a card not yet moved, so the slide starts fully above;
            // any other margin, such as one left by an interrupted hide, is animated from where it
            // is.
            if (layoutParams.topMargin == 0) {
                topMarginAnimator = ValueAnimator.ofInt(-viewHeight, 0);
            } else {
                topMarginAnimator = ValueAnimator.ofInt(layoutParams.topMargin, 0);
            }
        } else if (notificationSettingsCard.getVisibility() == View.VISIBLE) {
            notificationButton.setImageResource(R.drawable.belsatro_ic_notifications_hollow);
            topMarginAnimator = ValueAnimator.ofInt(layoutParams.topMargin, -viewHeight);
        }

        ObjectAnimator opacityAnimator = ObjectAnimator.ofPropertyValuesHolder(blockView, PropertyValuesHolder.ofFloat("alpha", blockView.getAlpha(), visible ? 1.0f : 0.0f));
        opacityAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        opacityAnimator.setDuration(300);

        if (visible) {
            blockView.setEnabled(true);
            blockView.setVisibility(View.VISIBLE);
        } else {
            blockView.setEnabled(false);
            // The block view is disabled immediately so it stops catching taps during the fade,
            // and the listener is attached to the fade that ends at alpha 0.
            opacityAnimator.addListener(new AnimationEndListener(blockView));
        }

        opacityAnimator.start();

        if (topMarginAnimator != null) {
            topMarginAnimator.addUpdateListener(animation -> {
                layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                notificationSettingsCard.requestLayout();

                // The card is made invisible once it has moved fully out of view, so it no longer
                // draws or takes touches.
                if (!visible && layoutParams.topMargin <= -viewHeight) {
                    notificationSettingsCard.setVisibility(View.INVISIBLE);
                }
            });

            topMarginAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            topMarginAnimator.setDuration(300);
            topMarginAnimator.start();
        }
    }

    /**
     * Scratch arrays reused by scrollTimelineTo for screen positions, so none are allocated per
     * scroll event.
     */
    public final int[] venueLocation = new int[2];
    public final int[] scrollLocation = new int[2];

    /**
     * The header follows the venue rows horizontally, then slots are recalculated for the new
     * position.
     */
    public final void onTimelineScroll(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        timeScroll.scrollTo(scrollX, 0);
        scrollTimelineTo(scrollX);
    }

    /**
     * Null means use innerScroll's current position. The attached set is rebuilt only on the first
     * call or after a move of more than 100 px, while the sticky content offsets below are updated
     * on every call.
     */
    public final void scrollTimelineTo(Integer scrollX) {
        if (scrollX == null) {
            scrollX = innerScroll.getScrollX();
        }

        // A 100 px margin on each side attaches slots slightly before they scroll in; with scrollX
        // 1000 and a 500 px window the range is 900 to 1600.
        int leftBoundary = scrollX - 100;
        int rightBoundary = scrollX + windowWidth + 100;

        if (lastScrollX == Integer.MIN_VALUE || Math.abs(scrollX - lastScrollX) > 100) {
            visibleTimeSlotViews.clear();

            for (TimeSlotViewHolder v : (List<TimeSlotViewHolder>) timeSlotViews) {
                // A slot is kept if any part of it reaches into the range, for example left 850
                // and width 80 ends at 930, which is past 900.
                if ((v.left >= leftBoundary || v.left + v.width >= leftBoundary) && v.left <= rightBoundary) {
                    visibleTimeSlotViews.add(v);

                    // Newly attached views are placed by their venue row: same height as the row's
                    // content and a top margin equal to the row's offset from nestedLayout, so
                    // screen positions are converted to positions relative to the layout.
                    if (v.itemView.getParent() == null && v.timeSlot != null) {
                        nestedLayout.addView(v.itemView);
                        VenueViewHolder venue = (VenueViewHolder) venueViews.get(v.timeSlot.getVenueID());

                        if (venue != null) {
                            venue.itemView.getLocationOnScreen(venueLocation);
                            nestedLayout.getLocationOnScreen(scrollLocation);

                            BelsatroUtil.view(v.itemView)
                                    .setViewHeight(venue.contentView.getHeight())
                                    .setMarginTop(venueLocation[1] - scrollLocation[1]) // Relative top, not absolute
                                    .setMarginLeft(v.left);
                        }
                    }
                } else if (v.itemView.getParent() != null) {
                    // Slots outside the range are detached so only nearby ones stay in the
                    // hierarchy.
                    nestedLayout.removeView(v.itemView);
                }
            }

            // Slots added above would otherwise be drawn over the time indicator.
            currentTimeIndicator.bringToFront();
            lastScrollX = scrollX;
            QLog.d("ConventionView", "scrollNow[%s], visible[%s / %s]", scrollX, visibleTimeSlotViews.size(), timeSlotViews.size());
        }

        // Keeps a slot's text visible while the slot is partly scrolled off the left edge by
        // sliding its content right, up to the point where it reaches the slot's right edge.
        for (TimeSlotViewHolder v : (List<TimeSlotViewHolder>) visibleTimeSlotViews) {
            int diff = v.left - scrollX; // Offset from the scroll position, negative if left of it

            if (diff < 0 && (Math.abs(diff) < v.itemView.getWidth())) {
                // Example: slot left 800, width 300, content 120; at scrollX 900 the shift is 100,
                // while at scrollX 1050 it would be 250 and is capped at 300 - 120 = 180.
                int transX = -diff; // Horizontal translation pixels
                transX = Math.min(transX, v.itemView.getWidth() - v.contentView.getWidth());
                v.contentView.setTranslationX(transX);
            } else if (v.contentView.getTranslationX() != 0) {
                v.contentView.setTranslationX(0);
            }
        }
    }

    /**
     * Vertical scrolling changes where venue rows are on screen, so slot placement is
     * recalculated.
     */
    public final void onOuterScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrollTimelineTo(null);
    }

    /**
     * Clears all pending loading tasks, stores the convention, starts loading its background
     * image, and on the first bind applies preferences and picks a day; a null convention clears
     * nothing else and loads nothing.
     */
    public final void bindConvention(BelsatroConventionData convention) {
        taskWaiter.clear();
        boolean firstTime = this.convention == null && convention != null;
        this.convention = convention;

        if (this.convention != null && this.convention.getImage() != null) {
            ImageChooser imageChooser = this.convention.getImage().getImageChooser();
            imageChooser.setImageLoadListener(new ImageLoadListener() {
                @Override
                public void onProgress(float progress) {
                    QLog.d("ConventionView", "createConventionBackgroundImage: progress");
                }

                @Override
                public void onFail(int errorCode) {
                    QLog.d("ConventionView", "createConventionBackgroundImage: fail");
                }

                @Override
                public void onSuccess(File file) {
                    Bitmap bitmap = BelsatroImageService.getInstance().getBitmap(file);
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bitmap);
                    bmd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    setNestedBackground(bmd);
                }
            });
            BelsatroImageService.getInstance().loadImageInThread(imageChooser);
        }

        Calendar now = BelsatroUtil.time().getCalendarNow();

        if (this.convention != null) {
            if (firstTime) {
                applyPreferences();
            }

            if (this.convention.getStyle() != null) {
                conventionStyle = this.convention.getStyle();
                searchView.setSearchHints(this.convention.getSearchHelps());
            }

            // A day is chosen only when none is selected yet, so rebinds after Firebase updates
            // keep the user's day.
            if (selectedDay == null) {
                notificationSettingsView.setConvention(this.convention);

                RealmList<BelsatroConventionDayData> days = this.convention.getDays();

                if (days != null && !days.isEmpty()) {
                    int pos = -1;

                    for (BelsatroConventionDayData day : days) {
                        pos++;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(day.getStart());

                        // Today's day is found by matching year and day of year of its start, so a
                        // day starting yesterday evening is not chosen.
                        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                                now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                            // selectDay already runs updateContent, so returning here does not
                            // skip the content rebuild.
                            selectDay(day);
                            final int finalPos = pos;
                            BelsatroWorkService.runOnUiThreadDelayed(() -> {
                                int dayWidth = BelsatroSettings.getDimensionPixelSize(R.dimen.belsatro_convention_day_width);
                                // Scrolls the day strip after 300 ms to give it time to lay out;
                                // for position 2 and 100 px tabs it scrolls by 150.
                                int scrollX = finalPos * dayWidth - (dayWidth / 2);
                                dayScroll.scrollBy(scrollX, 0);
                            }, 300);
                            return;
                        }
                    }

                    // With no day starting today, the first day is selected.
                    selectDay(days.get(0));
                }
            }

            updateContent();
        }
    }

    public final void loadTimeSlotsIfNeeded(Boolean hasStoredTimeSlots) {
        // Stored slots are used only when Realm holds at least one BelsatroTimeSlotData row and
        // either convention is null or shouldUpdate returns false for internalUpdateTime with a 7
        // day window. A null or false result always fetches from the network.
        if (hasStoredTimeSlots != null && hasStoredTimeSlots && (convention == null || !BelsatroUtil.time().shouldUpdate(convention.getInternalUpdateTime(), TimeUnit.DAYS.toMillis(7L)))) {
            // The local data is used, so the fetch task is completed here without any network
            // request.
            FutureTask<Boolean> fetchTimeSlotsTask = taskWaiter.getTask("task_fetch_timeslots");

            if (fetchTimeSlotsTask != null) {
                fetchTimeSlotsTask.run();
            }

            QLog.i("ConventionView", "endTask[%s]", "task_fetch_timeslots");

            if (listView.getVisibility() == View.VISIBLE) {
                loadListTimeSlots();
            } else {
                loadTimelineTimeSlots();
            }
        } else {
            // Without stored slots, or when the convention's update time is due by the 7 day rule,
            // slots are fetched from the first page.
            fetchTimeSlots(null);
        }
    }

    /**
     * Requests one page of slots for this convention; a null token asks for the first page, and
     * onTimeSlotsFetched follows further tokens.
     */
    public final void fetchTimeSlots(String nextToken) {
        if (convention == null) {
            return;
        }

        final long startTime = System.currentTimeMillis();
        FetchConventionTimeslots fetch = new FetchConventionTimeslots(convention.getKey(), nextToken);
        // The listener captures fetch itself so the handler can read the next page token from the
        // finished request.
        fetch
                .setOnAfterRequestListener(isSuccessful -> onTimeSlotsFetched(fetch, startTime, isSuccessful))
                .runRequest();
    }

    /**
     * Pages are chained until the response has no next token; only then are slots reloaded from
     * Realm for the visible mode and task_fetch_timeslots completed. A failed page stores the
     * convention with its update time cleared and still moves on to the next-token check.
     */
    public final void onTimeSlotsFetched(FetchConventionTimeslots fetch, long startTime, boolean isSuccessful) {
        if (!isSuccessful) {
            saveConventionCopy();
        }

        String nextToken = fetch.getNextNextToken();

        if (!CTextUtils.isEmpty(nextToken)) {
            fetchTimeSlots(nextToken);
        } else {
            QLog.i("ConventionView", "Convention Timeslots fetched [%s]", BelsatroUtil.time().logTimeFrom(startTime));

            if (listView.getVisibility() == View.VISIBLE) {
                loadListTimeSlots();
            } else {
                loadTimelineTimeSlots();
            }

            FutureTask<Boolean> fetchTimeSlotsTask = taskWaiter.getTask("task_fetch_timeslots");

            if (fetchTimeSlotsTask != null) {
                fetchTimeSlotsTask.run();
            }

            QLog.i("ConventionView", "endTask[%s]", "task_fetch_timeslots");
        }
    }

    /**
     * Returns all pooled holders first, then on a worker thread takes one holder per slot that
     * belongs to the selected day and to a venue row that exists; slots matching neither are
     * dropped.
     */
    public final void onTimeSlotsLoaded(List rawList) {
        if (rawList == null) {
            QLog.w("ConventionView", "No timeslot data");
            return;
        }

        final BelsatroConventionDayData day = getSelectedDay();
        QLog.d("ConventionView", "timeSlot count: %d", rawList.size());
        // Released before acquiring so the previous day's holders can be reused for the new list.
        timeSlotPool.releaseAll();

        BelsatroWorkService.execute(() -> {
            List<TimeSlotViewHolder> timeSlots = new ArrayList<>();

            for (BelsatroTimeSlotData data : ((Iterable<BelsatroTimeSlotData>) rawList)) {
                String dayID = data.getDayId();

                if (day != null && !CTextUtils.isEmpty(dayID) && dayID.equals(day.getId())) {
                    VenueViewHolder v = (VenueViewHolder) venueViews.get(data.getVenueID());

                    if (v != null) {
                        // The pool is sized 200; a null here means no holder was available and
                        // that slot is not shown.
                        TimeSlotViewHolder t = (TimeSlotViewHolder) timeSlotPool.acquire();

                        if (t != null) {
                            t.timeSlot = data;
                            timeSlots.add(t);
                        }
                    }
                }
            }

            // Binding and attaching views must happen on the UI thread, so the finished list is
            // posted there.
            BelsatroWorkService.runOnUiThread(() -> showTimeSlotsForDay(timeSlots, day));
        });
    }

    /**
     * Fills the list adapter from the loaded slots, adding a header whenever a new venue or day id
     * first appears, scrolls near the first upcoming slot in time order, and completes
     * task_list_timeslots whether or not data arrived.
     */
    public final void showTimeSlotsInList(List rawList) {
        // Show timeslots
        if (rawList != null) {
            listView.adapter.clear();
            listView.adapter.clearHeaders();
            listView.adapter.conventionStyle = listView.conventionStyle;
            List<BelsatroTimeSlotData> timeSlotsList = new ArrayList<>();

            // Sorted once for time order; in venue order each venue's slice is sorted again after
            // grouping.
            Collections.sort(rawList, listView.timeSlotComparator);

            // Grouping follows the adapter's venue order, so a slot whose venue is not in that
            // list is left out of the venue view.
            if ("order_venue".equals(listView.order)) {
                List<BelsatroTimeSlotData> venueList = new ArrayList<>();

                for (BelsatroVenueData rv : listView.adapter.venues) {
                    String venueID = rv.getId();
                    venueList.clear();

                    for (BelsatroTimeSlotData ts : (List<BelsatroTimeSlotData>) rawList) {
                        if (ts.getVenueID().equals(venueID)) {
                            venueList.add(ts);
                        }
                    }

                    Collections.sort(venueList, listView.timeSlotComparator);
                    timeSlotsList.addAll(venueList);
                }
            } else {
                timeSlotsList.addAll(rawList);
            }

            HashSet<String> headerSet = new HashSet<>();
            boolean isVenue = "order_venue".equals(listView.order);
            Calendar now = BelsatroUtil.time().getCalendarNow();
            int scrollTo = 0;

            for (BelsatroTimeSlotData ts : timeSlotsList) {
                View headerView = null;
                String id = null;

                if (isVenue) {
                    id = ts.getVenueID();

                    // The header is added only the first time an id appears; in venue mode a venue
                    // missing from the lookup map adds its id without any header.
                    if (!headerSet.contains(id)) {
                        headerSet.add(id);
                        String venueID = ts.getVenueID();
                        BelsatroVenueData rv = listView.adapter.venuesById.get(venueID);

                        if (rv != null) {
                            // The header style is the venue's style layered over the convention
                            // style, with white background and black text when neither sets them.
                            listView.headerStyle = BelsatroUtil.style(rv.getStyle()).addParentStyle(venueID, listView.conventionStyle);
                            int bg = listView.headerStyle.getBackgroundColor(Color.WHITE);
                            int textColor = listView.headerStyle.getTextColor(Color.BLACK);
                            String font = listView.headerStyle.getFontKey(BelsatroSettings.getString(R.string.belsatro_app_font_key_normal));
                            headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.belsatro_convention_list_header_layout, listView, false);
                            headerView.setBackgroundColor(bg);
                            TextView titleView = headerView.findViewById(R.id.belsatro_convention_header_title);
                            CardView logoCard = headerView.findViewById(R.id.belsatro_convention_header_image_card);
                            ImageView logoView = headerView.findViewById(R.id.belsatro_convention_header_image);

                            if (rv.getImage() != null) {
                                logoCard.setVisibility(View.VISIBLE);
                                rv.getImageChooser().to(logoView);
                            }

                            BelsatroUtil.text(titleView)
                                    .html(rv.getTitle())
                                    .setTextColor(textColor)
                                    .setFont(font);
                        }
                    }
                } else {
                    id = ts.getDayId();

                    if (!headerSet.contains(id)) {
                        headerSet.add(id);
                        String dayID = ts.getDayId();
                        BelsatroConventionDayData rd = listView.daysById.get(dayID);

                        if (rd != null) {
                            listView.headerStyle = BelsatroUtil.style(rd.getStyle()).addParentStyle(dayID, listView.conventionStyle);
                            int bg = listView.headerStyle.getBackgroundColor(Color.WHITE);
                            int textColor = listView.headerStyle.getTextColor(Color.BLACK);
                            String font = listView.headerStyle.getFontKey(BelsatroSettings.getString(R.string.belsatro_app_font_key_normal));
                            headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.belsatro_convention_list_header_layout, listView, false);
                            headerView.setBackgroundColor(bg);
                            TextView textView = headerView.findViewById(R.id.belsatro_convention_header_title);
                            textView.setTextColor(textColor);
                            String formatDay = BelsatroUtil.time().formatDayOfWeek(rd.getStart());
                            String formatDate = BelsatroUtil.time().formatDate(rd.getStart());
                            String text = formatDay + " " + formatDate;
                            BelsatroUtil.text(textView).html(text).setTextColor(textColor).setFont(font);
                        }
                    }
                }

                if (headerView != null) {
                    // Inserted at the current item count so the header sits directly before the
                    // first slot of its group.
                    listView.adapter.addHeader(listView.adapter.getRealItemCount(), headerView, id);
                }

                listView.adapter.add(ts.getKey(), ts);

                // Only in time order: scrollTo records the adapter count just after adding the
                // first slot that starts after now, and later slots are not checked once it is
                // set.
                if (scrollTo == 0 && "order_time".equals(listView.order)) {
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(ts.getStart());

                    if (startCal.after(now)) {
                        scrollTo = listView.adapter.getRealItemCount();
                        QLog.d("C-ConventionList", "ts[%s] start[%s] scrollTo[%s]", ts.getTitle(), ts.getStart().toLocaleString(), scrollTo);
                    }
                }
            }

            listView.adapter.notifyDataSetChanged();

            if (scrollTo > 0) {
                // Backs up three positions so a few earlier items stay in view; a count of 5
                // scrolls to position 2, and values below 3 clamp to 0.
                listView.layoutManager.scrollToPositionWithOffset(Math.max(scrollTo - 3, 0), 0);
            } else {
                listView.layoutManager.scrollToPosition(0);
            }
        }

        // The empty-favourites popup appears only when the favourites filter is on and there is
        // nothing to show.
        showPopup(favouritesOnly && (rawList == null || rawList.isEmpty()));
        FutureTask<Boolean> updateListTask = taskWaiter.getTask("task_list_timeslots");

        if (updateListTask != null) {
            updateListTask.run();
        }

        QLog.i("ConventionView", "endTask[%s]", "task_list_timeslots");
    }

    /**
     * Animates the indicator's left margin from its current value to the target over 400 ms;
     * clearing the view animation first stops any view animation running on it.
     */
    public final void animateTimeIndicator(int targetLeftMargin) {
        currentTimeIndicator.clearAnimation();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(((MarginLayoutParams) currentTimeIndicator.getLayoutParams()).leftMargin, targetLeftMargin);

        valueAnimator.addUpdateListener(animation -> {
            MarginLayoutParams layoutParams = (MarginLayoutParams) currentTimeIndicator.getLayoutParams();
            layoutParams.leftMargin = (Integer) animation.getAnimatedValue();
            currentTimeIndicator.requestLayout();
        });

        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    /**
     * When every task has run, shows the mode's content, centres the timeline on the current time
     * once if the indicator is visible, and lays out slots; otherwise shows the loading layout and
     * checks again after 300 ms while tasks remain.
     */
    public final void refreshLoadingState() {
        if (convention == null) {
            return;
        }

        // Cancelled first so repeated calls leave at most one pending check.
        BelsatroWorkService.cancelDelayedUiTask(loadingStateCheck);

        if (taskWaiter.isAllTasksCompleted()) {
            QLog.i("ConventionView", "checkLoadingState: all tasks completed");
            timeScroll.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            // The timeline is centred once per timelineCentred cycle, and only while the indicator is
            // visible. Otherwise lastScrollX is just reset so slots are laid out again.
            if (timelineCentred || currentTimeIndicator.getVisibility() != View.VISIBLE) {
                lastScrollX = Integer.MIN_VALUE;
            } else {
                MarginLayoutParams layoutParams = (MarginLayoutParams) currentTimeIndicator.getLayoutParams();
                int leftMargin = layoutParams.leftMargin;
                // Center view on the date line
                QLog.d("ConventionView", "smoothScrollTo(%s): %s", innerScroll.isSmoothScrollingEnabled(), leftMargin + TIMELINE_WIDTH_PX);
                // Scrolls so the indicator sits 15 minutes of timeline from the left edge; at
                // density 1 and margin 632 the target is 632 - 105 = 527.
                int scrollTarget = leftMargin - (TIME_SLOT_DP_PX * 15);
                innerScroll.scrollTo(scrollTarget, 0);
                timeScroll.scrollTo(scrollTarget, 0);
                lastScrollX = Integer.MIN_VALUE;
                timelineCentred = true;
            }

            loadingLayout.setVisibility(View.GONE);
            scrollTimelineTo(null);
            // A second layout pass after 150 ms re-syncs the header and slots once the scroll
            // above has taken effect.
            BelsatroWorkService.runOnUiThreadDelayed(() -> {
                scrollTimelineTo(null);
                timeScroll.scrollTo(innerScroll.getScrollX(), 0);
            }, 150);

            QLog.d("ConventionView", "totalLoadingTime: %s", BelsatroUtil.time().logTimeFrom(loadStartTime));
        } else {
            QLog.w("ConventionView", "checkLoadingState: some tasks not completed");

            if (!taskWaiter.isEmpty()) {
                BelsatroWorkService.runOnUiThreadDelayed(loadingStateCheck, 300);
            }

            // Once the timeline has been centred it stays visible while later reloads run.
            if (!timelineCentred) {
                timeScroll.setVisibility(View.GONE);
            }

            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored as fields so the same Runnable instances can be cancelled with cancelDelayedUiTask.
     */
    public final Runnable loadingStateCheck = this::refreshLoadingState;
    public final Runnable timeIndicatorUpdate = this::updateCurrentTimeIndicator;

    /**
     * Orders venues by ascending position field, for example positions 3 and 1 give 2, so position
     * 1 comes first.
     */
    public final Comparator venueComparator = (Comparator<BelsatroVenueData>) (o1, o2) -> {
        if (o1 == null || o2 == null) {
            return 1;
        }

        return o1.getPosition() - o2.getPosition();
    };

    /**
     * Up to 200 slot holders are created with createTimeSlotView and reused between days.
     */
    public final BelsatroResourcePool timeSlotPool = new BelsatroResourcePool(this::createTimeSlotView, 200);

    /**
     * Reselecting the current day does nothing; any other choice, including null, replaces the
     * selection, rebuilds content, and scrolls the header to the timeline after 100 ms.
     */
    public final void selectDay(BelsatroConventionDayData chosenModel) {
        String chosenDayID = chosenModel != null ? chosenModel.getId() : null;

        if ((selectedDay != null) && !CTextUtils.isEmpty(selectedDay.getId()) && selectedDay.getId().equals(chosenDayID)) {
            QLog.d("ConventionView", "Same day selected");
            return;
        }

        selectedDay = chosenModel;
        updateContent();
        BelsatroWorkService.runOnUiThreadDelayed(this::scrollTimeToCurrent, 100);
    }

    /**
     * Binds each holder to its slot and the selected day with the convention style, detaches the
     * previous visible views, swaps in the new list and completes task_timeline_load;
     * refreshLoadingState then resets lastScrollX so scrollTimelineTo attaches the new views.
     */
    public final void showTimeSlotsForDay(List<TimeSlotViewHolder> timeSlots, BelsatroConventionDayData day) {
        for (TimeSlotViewHolder v : timeSlots) {
            if (v.timeSlot != null) {
                if (day != null) {
                    v.style = this.conventionStyle;
                    v.bind(day, v.timeSlot);
                }

                v.setFavouritesOnly(favouritesOnly);
            }
        }

        for (Object tv : visibleTimeSlotViews) {
            View v = ((TimeSlotViewHolder) tv).itemView;

            if (v.getParent() != null) {
                nestedLayout.removeView(v);
            }
        }

        timeSlotViews = timeSlots;

        FutureTask<Boolean> updateLoadTask = taskWaiter.getTask("task_timeline_load");

        if (updateLoadTask != null) {
            updateLoadTask.run();
        }

        QLog.i("ConventionView", "endTask[%s]", "task_timeline_load");

        refreshLoadingState();
    }

    /**
     * Horizontal scroller for venue rows and slots; its scroll drives the time header and slot
     * layout through onTimelineScroll.
     */
    public HorizontalScrollView innerScroll;
}
