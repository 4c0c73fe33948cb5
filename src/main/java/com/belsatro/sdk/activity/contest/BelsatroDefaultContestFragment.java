/*
 * Shows one contest screen: it loads a contest and its participants, binds them into a header and
 * a participant widget, and lets the user submit pending ratings and upload participation images.
 * onLayoutCreated resolves contestKey, wires the views and registers imagePickListener under
 * request id 5001, then calls updateContent. The updateContent(activity, arguments) override
 * builds a ContestDataLoader once and calls load. The loader's data callback is bindContest, which
 * styles the views, connects Firebase once, refreshes the free-vote timer and finally leaves the
 * loading phase. onBackPressed and onDestroy share one rule: when a contest needs all ratings,
 * unsent pending votes are cleared on leaving.
 */
package com.belsatro.sdk.activity.contest;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.BelsatroBaseActivity;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.activity.video.BelsatroVideoView;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.BelsatroVideoData;
import com.belsatro.sdk.db.realm.model.app.BelsatroNavigationData;
import com.belsatro.sdk.db.realm.model.app.BelsatroScreenData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRenewFreeVote;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroPurchaseData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.analytics.BelsatroAnalytic;
import com.belsatro.sdk.service.firebase.ContestFirebaseConnection;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.service.image.PickImageListener;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.service.web.request.contest.DeleteContestParticipant;
import com.belsatro.sdk.service.web.request.contest.FetchContestParticipants;
import com.belsatro.sdk.service.web.request.contest.ParticipateContest;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.OnBackListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.toast.ImageToast;
import com.belsatro.sdk.util.view.contest.ContestDataLoader;
import com.belsatro.sdk.util.view.contest.ContestParticipantWidget;
import com.belsatro.sdk.util.view.image.BelsatroParallaxImageView;
import com.belsatro.sdk.util.view.navigation.BelsatroButtonConfig;
import com.belsatro.sdk.util.view.time.CircleTimer;
import com.belsatro.sdk.util.view.time.TimeView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * As an OnBackListener, onBackPressed returns true only when it has taken over the back action by
 * showing its own dialog.
 */
public class BelsatroDefaultContestFragment extends BelsatroContentFragment implements OnBackListener {
    /**
     * Position passed to the adapter when toggling the upload loading state in setUploading.
     */
    public static final int ZERO = 0;

    /**
     * Taken from the arguments or saved state in onLayoutCreated, then replaced by the loaded
     * contest's key in bindContest. It keys the purchase queries, vote clearing and uploads.
     */
    public String contestKey;

    /**
     * Null until the loader delivers data; most methods below return early or skip work while it
     * is null.
     */
    public BelsatroContestData contest;

    public BelsatroContestAdapter adapter;
    public ContestParticipantWidget participantWidget;
    public ProgressBar submitSpinner;
    /**
     * Created once, on the first updateContent call, and reused afterwards; submitVotes pauses its
     * vote listening while a submit is in flight.
     */
    public ContestDataLoader dataLoader;

    public TextView titleView;
    public TextView descriptionView;
    public TimeView timeView;
    public View submitLayout;

    public View headerTextLayout;
    public View pendingVotesButton;
    public CircleTimer renewTimer;
    public BelsatroParallaxImageView headerImage;
    public ProgressBar headerSpinner;
    public Button submitButton;
    public CardView bottomControlCard;
    public View addImageLayout;
    public View myImagesLayout;
    public RecyclerView imageList;
    public BelsatroVideoView videoView;
    public ImageButton shareButton;
    public ViewGroup headerImageLayout;

    /**
     * Set after the first Firebase connection so that later bindContest calls do not open another
     * one.
     */
    public boolean firebaseConnected = false;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_contest_fragment;
    }

    /**
     * Message 13 carries the participant key in obj; once the delete request succeeds the content
     * is reloaded. Every path still ends in the base handleMessage.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Request to delete a contest participant
            case 13: {
                // When another screen is on top, the delete is skipped and the message goes
                // straight to the base handling.
                if (!isActivityOnTop()) return super.handleMessage(msg);
                String participantKey = (String) msg.obj;
                DeleteContestParticipant request = new DeleteContestParticipant(participantKey) {
                    @Override
                    public void onAfterRequest(boolean success) {
                        if (success) {
                            updateContent();
                        }
                    }
                };
                request.runRequest();
            }
            break;
        }
        return super.handleMessage(msg);
    }

    /**
     * The warning is shown only if a contest and context exist, a rating config exists, all
     * ratings are required and at least one vote is pending. Otherwise false lets default back
     * handling run.
     */
    @Override
    public final boolean onBackPressed() {
        d("onBackPressed");
        final Context context = getContext();
        if (contest == null || context == null) return false;
        final BelsatroRatingConfig rating = contest.getContestConfig().getRating();
        if (rating == null) return false;
        if (rating.isAllRatingsRequired() && BelsatroVoteService.getInstance().getPendingVoteParticipantKeys().size() > 0) {
            String description = BelsatroSettings.getString(R.string.belsatro_submit_rating_popup_warning_description);
            if (rating.isAllRatingsRequired()) {
                description = BelsatroSettings.getString(R.string.belsatro_submit_rating_popup_warning_all_required_description);
            }
            new AlertDialog.Builder(context)
                    .setTitle(BelsatroSettings.getString(R.string.belsatro_warning))
                    .setMessage(description)
                    .setPositiveButton(R.string.belsatro_leave, (dialog, which) -> {
                        // Leaving throws away this contest's unsent pending votes before closing;
                        // Cancel keeps the user here with the votes intact.
                        BelsatroVoteService.getInstance().clearUnsentPendingVotes(contestKey);
                        dialog.dismiss();
                        finish();
                    })
                    .setNegativeButton(R.string.belsatro_cancel, (dialog, which) -> dialog.cancel())
                    .setCancelable(true)
                    .create()
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Toolbar up navigation goes through the same pending-vote check as the back button.
     */
    @Override
    public final boolean onUpClick() {
        d("onUpClick");
        return onBackPressed();
    }

    @Override
    public final void onDestroy() {
        // Uses the same request id 5001 as the registration in onLayoutCreated, so this fragment's
        // listener is the one removed.
        BelsatroSettings.image().removeImagePickListener(5001, imagePickListener);

        // Same condition as the back warning, so half-finished required ratings are not kept after
        // the screen closes by any route.
        if (contest != null) {
            BelsatroRatingConfig rating = contest.getContestConfig().getRating();
            if (rating != null && rating.isAllRatingsRequired()) {
                BelsatroVoteService.getInstance().clearUnsentPendingVotes(contestKey);
                QLog.d("BelsatroContestFragment", "Clear unsent pending votes");
            }
        }

        super.onDestroy();
    }

    @Override
    public final void onLayoutCreated(View v, Bundle savedInstanceState) {
        BelsatroSettings.image().addImagePickListener(5001, imagePickListener);

        Bundle args = getArguments();
        // With no arguments the key becomes null and the screen finishes; otherwise a key already
        // in the field is kept, else the argument value is used. Saved state then overrides both.
        contestKey = (args == null ? null : (contestKey != null ? contestKey : args.getString("intent_contest_key")));
        if (savedInstanceState != null) {
            contestKey = savedInstanceState.getString("intent_contest_key");
        }
        // Without a key nothing can be loaded, so the screen closes before any view is looked up
        // or listener attached.
        if (contestKey == null || CTextUtils.isEmpty(contestKey)) {
            finish();
            return;
        }

        participantWidget = findViewById(R.id.contest_participant_widget);
        // The header is inflated on its own and handed to the participant widget, which is why its
        // views are found through header.findViewById rather than the fragment's findViewById.
        View header = LayoutInflater.from(v.getContext()).inflate(R.layout.contest_content_header, null, false);

        headerTextLayout = header.findViewById(R.id.gig_header_text_layout);
        participantWidget.setHeader(header);
        renewTimer = header.findViewById(R.id.contest_contest_header_renew_circle);
        // The renew timer hides itself when it runs out; refreshFreeVoteTimer shows it again when
        // needed.
        renewTimer.setOnTimerFinishesListener(() -> renewTimer.setVisibility(View.GONE));
        addImageLayout = header.findViewById(R.id.gig_content_header_add_image_layout);
        // The click starts an image pick with id 5001, matching the listener registration, so the
        // chosen file reaches imagePickListener and is uploaded.
        addImageLayout.setOnClickListener(new OnBelsatroContentClick().setImageRequestID(5001));
        imageList = header.findViewById(R.id.gig_header_my_images_recycler);
        imageList.setHasFixedSize(true);
        imageList.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        myImagesLayout = header.findViewById(R.id.gig_header_my_images_layout);
        // Stays hidden until bindContest sees a participate-type contest.
        myImagesLayout.setVisibility(View.GONE);
        headerImageLayout = header.findViewById(R.id.gig_header_image_layout);
        headerImage = header.findViewById(R.id.gig_header_image);
        videoView = header.findViewById(R.id.gig_header_video);
        // Header height comes from the given ratio; the parallax range is half of it, e.g. a 900
        // px header gives 450 px. The top offset is the toolbar height.
        int height = BelsatroUtil.image(headerImage).setupViewHeight(1.7777777777777777);
        headerImage.setParallax(height / 2);
        headerImage.setParallaxTopOffset(BelsatroSettings.getDimensionPixelSize(R.dimen.belsatro_toolbar_height));
        titleView = header.findViewById(R.id.gig_header_title);
        descriptionView = header.findViewById(R.id.gig_header_text);
        bottomControlCard = findViewById(R.id.contest_bottom_control_card);
        shareButton = findViewById(R.id.contest_bottom_share_image);
        timeView = findViewById(R.id.contest_time_center_time_view);
        timeView.setTextPrefix(BelsatroSettings.getString(R.string.belsatro_contest_status_running).toUpperCase());
        headerSpinner = header.findViewById(R.id.gig_header_loading_spinner);
        pendingVotesButton = header.findViewById(R.id.gig_header_pending_votes_button);
        // The contestKey captured here is the one resolved above, not any later value set by
        // bindContest.
        pendingVotesButton.setOnClickListener(new OnBelsatroContentClick()
                .setTarget("pending_purchase")
                .setContestKey(contestKey));

        BelsatroUtil.color().setupSpinnerColor(headerSpinner, ContextCompat.getColor(v.getContext(), R.color.belsatro_primary));

        submitLayout = findViewById(R.id.contest_submit_layout);
        submitButton = findViewById(R.id.contest_submit_button);
        submitButton.setOnClickListener(this::submitVotes);
        submitSpinner = findViewById(R.id.contest_submit_spinner);
        BelsatroUtil.color().setupSpinnerColor(submitSpinner, Color.WHITE);

        // The screen stays in the loading phase until bindContest calls
        // startContentPhaseWithDelay.
        startLoadingPhase();
        // The open and close actions are tied to this fragment's lifecycle, with the contest key
        // attached.
        BelsatroAnalytic.event("contest")
                .setAction("open", "close")
                .addData("key", contestKey)
                .startObservingLifecycle(this);

        timeView.setVisibility(View.VISIBLE);

        updateContent();
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The field is null if onLayoutCreated finished early for a missing key, so there is
        // nothing to resize then.
        if (headerImageLayout != null) {
            // Recomputes the header height with the same ratio as onLayoutCreated after a rotation
            // or size change.
            int height = BelsatroUtil.view(headerImageLayout).setupViewHeight(1.7777777777777777);
            headerImage.setParallax(height / 2);
            headerImage.setParallaxTopOffset(BelsatroSettings.getDimensionPixelSize(R.dimen.belsatro_toolbar_height));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first load comes from onLayoutCreated; a reload on resume is only done once a
        // contest has been bound.
        if (contest != null) {
            updateContent();
        }
    }

    @Override
    public final void setupShare(BelsatroBaseActivity activity, @Nullable BelsatroNavigationData navigationData) {
        // When the resource flag is off, the method returns before the base setupShare, so no
        // sharing is set up at all.
        boolean isShareEnabled = BelsatroSettings.getContext().getResources().getBoolean(R.bool.belsatro_contest_share_enabled);
        if (!isShareEnabled) {
            d("Contest share disabled");
            return;
        }
        // A null navigationData hides the button and drops any old click listener.
        shareButton.setVisibility(navigationData == null ? View.GONE : View.VISIBLE);
        if (navigationData != null) {
            shareButton.setOnClickListener(navigationData.getOnBelsatroClickListener());
        } else {
            shareButton.setOnClickListener(null);
        }

        super.setupShare(activity, navigationData);
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        // The purchase toolbar button and the pending button are refreshed on every call, before
        // the loader runs.
        if (CTextUtils.isEmpty(contestKey)) return;
        updatePendingPurchaseButton(contestKey);
        addPurchaseButton(contestKey);
        // The loader and its callbacks are built only on the first call, so the activity captured
        // by the data callback is the one from that call. It refreshes data every 24 hours, orders
        // participants by running number, and its error callback's String is used as the key for
        // the pending-purchase query.
        if (dataLoader == null) {
            this.dataLoader = ContestDataLoader.init(activity, contestKey)
                    .setNeedsVoteListener(true)
                    .setNeedsActiveData(true)
                    .setNeedsParticipantList(true)
                    .setDataUpdateInterval(TimeUnit.HOURS.toMillis(24))
                    .setParticipantOrder(FetchContestParticipants.ParticipantOrder.RUNNING_NUMBER)
                    .setOnDataListener((data, participants) -> bindContest(activity, data, participants))
                    .setOnErrorListener(this::updatePendingPurchaseButton);
        }
        // Runs on every call, so resume, message 13 and Firebase updates each trigger a new fetch.
        dataLoader.load();
    }

    /**
     * Vote listening is paused in both the widget and the loader, so incoming vote updates do not
     * rebind the list mid-submit. The clicked view is passed on to onSubmitResult for its context.
     */
    public final void submitVotes(View v) {
        if (contest == null) return;
        participantWidget.toggleLoadingLayout(true);
        participantWidget.setVoteListeningEnabled(false);
        if (dataLoader != null) dataLoader.setVoteListeningEnabled(false);
        submitButton.setText("");
        submitSpinner.setVisibility(View.VISIBLE);
        submitSpinner.setElevation(10);

        BelsatroVoteService.getInstance().submitPendingVotes(contest, success -> onSubmitResult(v, success));
    }

    /**
     * Restores the button and spinner and resumes vote listening, then branches on the outcome. A
     * null result is treated as failure, and the loading layout is turned off in both cases.
     */
    public final void onSubmitResult(View v, Boolean success) {
        submitButton.setText(BelsatroSettings.getString(R.string.belsatro_submit));
        submitSpinner.setVisibility(View.GONE);
        submitSpinner.setElevation(10);
        if (dataLoader != null) dataLoader.setVoteListeningEnabled(true);
        participantWidget.setVoteListeningEnabled(true);
        if (Boolean.TRUE.equals(success)) {
            d("onSubmit: success");
            // The submit layout is hidden only if the service reports every vote as submitted;
            // otherwise it stays visible for another try.
            BelsatroVoteService.getInstance().isAllSubmitted(contest, allSubmitted -> submitLayout.setVisibility(Boolean.TRUE.equals(allSubmitted) ? View.GONE : View.VISIBLE));
            participantWidget.loadContestData(TimeUnit.HOURS.toMillis(1));
            // The toast is posted to the UI thread and shows the contest's own image.
            BelsatroWorkService.runOnUiThread(() -> ImageToast.make(v.getContext())
                    .setText(BelsatroSettings.getString(R.string.belsatro_thank_you_for_your_vote))
                    .setImage(contest.getImageChooser())
                    .show()
            );
        } else {
            d("onSubmit: fail");
            // The application context, as this fragment may be gone when the result arrives.
            Toast.makeText(BelsatroSettings.getContext(), R.string.belsatro_submit_rating_all_required_toast, Toast.LENGTH_SHORT).show();
            // After a failed submit the list jumps to the first participant still missing a
            // submitted rating.
            participantWidget.scrollToFirstUnSubmitted();
        }
        participantWidget.toggleLoadingLayout(false);
    }

    /**
     * Counts purchase rows stored under this contest key off the main thread; any row adds a
     * purchase-history button to the toolbar that opens the pending_purchase target.
     */
    public final void addPurchaseButton(final String contestKey) {
        BelsatroRealmHelper.read(realm -> {
            return realm.where(BelsatroPurchaseData.class)
                    .equalTo("key", contestKey)
                    .count() > 0;
        }).onResult(hasPurchase -> {
            // A null result from the read counts as no purchase.
            if (hasPurchase != null && hasPurchase) {
                addTopRightButton(BelsatroButtonConfig.create("pending_purchase")
                        .setText(BelsatroSettings.getString(R.string.belsatro_purchase_history))
                        .setHideTextInToolbar(true)
                        .setImageRes(R.drawable.belsatro_ic_purchase_history)
                        .setOnClickListener(new OnBelsatroContentClick()
                                .setTarget("pending_purchase")
                                .setContestKey(contestKey)
                        )
                );
            }
        }).runTransactionAsync();
    }

    /**
     * Only purchases with status pending count. Visibility is set both ways, so the header button
     * disappears once nothing is pending.
     */
    public final void updatePendingPurchaseButton(String contestKey) {
        BelsatroRealmHelper.read(realm -> {
            return realm.where(BelsatroPurchaseData.class)
                    .equalTo("key", contestKey)
                    .equalTo("status", "pending")
                    .count() > 0;
        }).onResult(hasPending -> {
            if (hasPending == null) hasPending = false;
            pendingVotesButton.setVisibility(hasPending ? View.VISIBLE : View.GONE);
        }).runTransactionAsync();
    }

    /**
     * Reads free-vote availability and the cooldown end time in one read transaction, then shows
     * the renew timer only when renewal is enabled, the free-vote limit is above zero, no free
     * vote is available and an end time was found. Afterwards it binds the header text, state,
     * video and image.
     */
    public final void refreshFreeVoteTimer() {
        if (CTextUtils.isEmpty(contestKey)) return;
        BelsatroRealmHelper.read(realm -> {
            // contest may still be null here, since bindContest calls this method for a null
            // contest too.
            boolean canGiveFreeVote = BelsatroVoteService.canGiveFreeVote(contest, null, realm);
            long cooldownEndTime = BelsatroVoteService.getCooldownEndTime(realm, contestKey, null);
            return new Pair<>(canGiveFreeVote, cooldownEndTime);
        }).onResult(value -> {
            boolean canGiveFreeVote = false;
            long endTime = -1;
            // A null read result gives no free vote and an end time of -1, which hides the timer
            // below.
            if (value != null) {
                canGiveFreeVote = value.first;
                endTime = value.second;
            }
            if (contest != null && contest.isRenewEnabled() && contest.getContestConfig().getFree().getMaxContest() > 0 && !canGiveFreeVote) {
                BelsatroRenewFreeVote renewFreeVote = contest.getContestConfig().getRenewFreeVote();
                long cooldownTime = 0;
                if (renewFreeVote != null) {
                    // A positive cooldown is used as is; otherwise the day count is used. For
                    // example cooldown 0 and daysBetween 2 gives 172,800,000 ms.
                    cooldownTime = renewFreeVote.getCooldown();
                    if(cooldownTime <= 0){
                        cooldownTime = TimeUnit.DAYS.toMillis(renewFreeVote.getDaysBetween());
                    }
                }

                if (endTime >= 0) {
                    renewTimer.startTimer(endTime, cooldownTime);
                    renewTimer.setVisibility(View.VISIBLE);
                } else {
                    renewTimer.setVisibility(View.GONE);
                }
            } else {
                renewTimer.setVisibility(View.GONE);
            }
        }).onAfterTransaction(realm -> {
            // Header binding needs a contest; for a null contest only the timer update above takes
            // place.
            if(contest == null) return;
            ImageChooser imageChooser = this.contest.getImageChooser();
            String description = this.contest.getText();
            String boldFontKey = BelsatroSettings.getString(R.string.belsatro_app_font_key_bold);
            String regularFontKey = BelsatroSettings.getString(R.string.belsatro_app_font_key_normal);
            BelsatroStyle contestStyle = this.contest.getStyle();
            // A contest font, when set, replaces both the bold title font and the regular text
            // font.
            if (contestStyle != null && !CTextUtils.isEmpty(contestStyle.getFontKey())) {
                regularFontKey = contestStyle.getFontKey();
                boldFontKey = regularFontKey;
            }
            BelsatroUtil.text(titleView).html(this.contest.getTitle()).setFont(boldFontKey);
            BelsatroUtil.text(descriptionView).html(description).setFont(regularFontKey).linkify().setVisibility(CTextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            final BelsatroContestData.ContestState contestState = BelsatroContestData.ContestState.getContestState(this.contest);

            // With the end-time flag off, the bottom card is hidden whatever the contest state.
            if(!BelsatroSettings.getBoolean(R.bool.belsatro_is_contest_end_time_shown)) {
                bottomControlCard.setVisibility(View.GONE);
            } else {
                switch (contestState) {
                    case SETUP:
                    case ANNOUNCED:
                        bottomControlCard.setVisibility(View.GONE);
                        break;
                    case RUNNING:
                        bottomControlCard.setVisibility(View.VISIBLE);
                        // Clearing the override drops an earlier has-ended text if the state is
                        // running again.
                        timeView.overrideText(null);
                        timeView.setTextPrefix(BelsatroSettings.getString(R.string.belsatro_contest_status_running).toUpperCase());
                        break;
                    case FINISHED:
                        bottomControlCard.setVisibility(View.VISIBLE);
                        timeView.overrideText(BelsatroSettings.getString(R.string.belsatro_contest_has_ended));
                        break;
                }
                // The end time is applied for every state whenever the flag is on.
                timeView.setEndTime(this.contest.getContestConfig().getEnd());
            }
            BelsatroVideoData video = this.contest.getVideo();
            final boolean canShowVideo = BelsatroVideoData.hasVideo(video);
            videoView.setVisibility(canShowVideo ? View.VISIBLE : View.GONE);
            if(canShowVideo){
                videoView.setVideoData(video);
            }
            // The spinner is hidden when the image service reports back, whether with an image or
            // an error.
            imageChooser.setImageServiceListener((uri, bitmap, error) -> headerSpinner.setVisibility(View.GONE));
            imageChooser.to(headerImage);
        }).runTransactionAsync();
    }

    /**
     * The contest is stored before the context check, so a detached fragment still keeps the
     * latest data. contestKey is replaced by the contest's own key, or null.
     */
    public final void bindContest(BelsatroScreenActivity activity, final BelsatroContestData contest, final List participants) {
        this.contest = contest;
        if (getContext() == null) return;
        this.contestKey = this.contest != null ? this.contest.getKey() : null;
        // A null contest still refreshes the timer, which then hides it, and the remaining binding
        // is skipped.
        if (this.contest == null) {
            w("Contest is null!");
            refreshFreeVoteTimer();
            return;
        }

        BelsatroScreenData screenData = activity.getScreenData();
        BelsatroStyle contestStyle = this.contest.getStyle();
        // Colors start from white background and no text color. Screen style values apply first,
        // contest style values override them, and a missing text color falls back to the
        // background's contrast color. Example: screen background set and contest text color set
        // gives the screen background with the contest text color.
        int backgroundColor = Color.WHITE;
        Integer textColor = null;
        if(screenData != null) {
            BelsatroStyle screenStyle = screenData.getStyle();
            if (screenStyle != null) {
                String textColorHex = screenStyle.getTextColor();
                if (!CTextUtils.isEmpty(textColorHex))
                    textColor = BelsatroColorParser.parse(textColorHex);
                String bgColorHex = screenStyle.getBgColor();
                if (!CTextUtils.isEmpty(bgColorHex))
                    backgroundColor = BelsatroUtil.color().hexToColor(bgColorHex);
            }
        }
        if (contestStyle != null) {
            String contestBgColorHex = contestStyle.getBgColor();
            String contestTextColorHex = contestStyle.getTextColor();

            if (!CTextUtils.isEmpty(contestTextColorHex))
                textColor = BelsatroColorParser.parse(contestTextColorHex);
            if (!CTextUtils.isEmpty(contestBgColorHex))
                backgroundColor = BelsatroUtil.color().hexToColor(contestBgColorHex);
        }
        if (textColor == null) textColor = BelsatroUtil.color().getContrastColor(backgroundColor);

        participantWidget.setBackgroundColor(backgroundColor);
        headerTextLayout.setBackgroundColor(backgroundColor);
        BelsatroUtil.image(shareButton)
                .changeIconTint(textColor)
                .setupRippleBackground(Color.TRANSPARENT, textColor, Color.WHITE, GradientDrawable.OVAL);
        timeView.setTextColor(textColor);
        titleView.setTextColor(textColor);
        descriptionView.setTextColor(textColor);

        // Share data arrives through a callback and is passed to setupShare.
        BelsatroUtil.share().getShare(this.contest, share -> setupShare(activity, share));

        // Firebase updates call updateContent, which reloads through the data loader.
        if (!firebaseConnected && BelsatroSettings.config().isContestFirebaseConnectionEnabled()) {
            d("Connect to firebase");
            ContestFirebaseConnection.init(this.contest.getKey())
                    .setOnUpdate(this::updateContent)
                    .startConnection(this);
            firebaseConnected = true;
        }
        boolean isRunning = this.contest.isRunning();

        refreshFreeVoteTimer();

        // The type is compared case-insensitively. The adapter is created once and cleared on each
        // bind, and the my-images section is only ever made visible here, never hidden.
        if ("participate".equalsIgnoreCase(this.contest.getContestType())) {
            if (adapter == null) {
                adapter = new BelsatroContestAdapter(activity);
                imageList.setAdapter(adapter);
            }
            adapter.setLoading(false);
            adapter.clear();
            adapter.notifyDataSetChanged();
            if (isRunning || adapter.getRealItemCount() > 0) {
                myImagesLayout.setVisibility(View.VISIBLE);
            }
            // The image list shows only when participants exist, and adding images is offered only
            // while the contest runs.
            imageList.setVisibility((!participants.isEmpty() ? View.VISIBLE : View.GONE));
            addImageLayout.setVisibility((isRunning ? View.VISIBLE : View.GONE));
        }
        participantWidget.setContestData(this.contest, participants);

        BelsatroRatingConfig ratingConfig = this.contest.getContestConfig().getRating();
        // The submit area appears only when the rating config asks for a submit button and not
        // every vote has been submitted yet.
        if (ratingConfig != null && ratingConfig.isSubmitButton()) {
            BelsatroVoteService.getInstance().isAllSubmitted(this.contest, allSubmitted -> submitLayout.setVisibility(Boolean.TRUE.equals(allSubmitted) ? View.GONE : View.VISIBLE));
        } else {
            submitLayout.setVisibility(View.GONE);
        }

        // Ends the loading phase started in onLayoutCreated, after 400 ms.
        startContentPhaseWithDelay(TimeUnit.MILLISECONDS.toMillis(400));
    }

    /**
     * Runs on the UI thread because upload callbacks may come from elsewhere. Without an adapter
     * only the log line runs; starting an upload also makes the image list visible.
     */
    public final void setUploading(boolean status) {
        BelsatroWorkService.runOnUiThread(() -> {
            if (adapter != null) {
                d("toggle uploading[%s]", status);
                adapter.setLoading(ZERO, status, true);
                adapter.notifyDataSetChanged();
                if(status) {
                    imageList.setVisibility(View.VISIBLE);
                }
            }
            QLog.d("BelsatroContestFragment", "Uploading");
        });
    }

    /**
     * Does nothing before a contest is bound. Both outcomes clear the upload state; success
     * reloads the content and failure shows a generic error through the application context.
     */
    public final void uploadImage(String path) {
        if (this.contest == null || this.contestKey == null) return;
        new ParticipateContest(contestKey, path)
                .setOnSuccessListener(() -> {
                    setUploading(false);
                    updateContent();
                })
                .setOnErrorListener(error -> {
                    setUploading(false);
                    Toast.makeText(BelsatroSettings.getContext(), R.string.belsatro_generic_error, Toast.LENGTH_LONG).show();
                })
                .runRequest();
    }

    /**
     * Registered under request id 5001 in onLayoutCreated. A single picked image is uploaded,
     * multiple picks are ignored, and cancel or failure clear the upload state.
     */
    public final PickImageListener imagePickListener = new PickImageListener() {
        @Override
        public void onImagePicked(String path) {
            // The loading state is shown before the request starts, so it is visible for the whole
            // upload.
            setUploading(true);
            uploadImage(path);
        }

        @Override
        public void onMultipleImagesPicked(String[] uris) {
        }

        @Override
        public void onImagePickCanceled() {
            setUploading(false);
        }

        @Override
        public void onImageUploadStarted() {
            setUploading(true);
        }

        @Override
        public void onImageUploadFailed() {
            setUploading(false);
        }
    };
}
