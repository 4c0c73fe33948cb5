/*
 * Shows a campaign article with a one-tap local claim: tapping the button records the current time
 * in preferences under a key built from the "intent_belsatro_key" argument, and a mm:ss countdown
 * then runs until timeoutMillis after that moment. onLayoutCreated binds the views and reads back
 * any stored claim time, and updateContent applies an optional "timeout" value and shows either
 * the claim button or the claimed-at text. updateCountdown redraws itself about every 333 ms while
 * the fragment is resumed. onPause cancels the pending refresh and onResume starts the cycle
 * again.
 */
package campaign;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.analytics.BelsatroAnalytic;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.article.BelsatroArticleView;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CampaignClaimFragment extends BelsatroContentFragment {

    public BelsatroArticleView articleView;
    public View myCodesLayout;
    public TextView myCodeText;
    public TextView myCodeErrorText;
    public Button campaignButton;

    /**
     * Default of 30 minutes; updateContent may replace it with a "timeout" string parsed as
     * milliseconds.
     */
    public long timeoutMillis = TimeUnit.MINUTES.toMillis(30);
    /**
     * Null means nothing has been claimed yet; it is filled from preferences in onLayoutCreated or
     * set to the current time by a click.
     */
    public Date claimedDate;
    /**
     * Holds the single pending countdown refresh so it can be cancelled before a new one is
     * scheduled and when the fragment pauses.
     */
    public ScheduledFuture refreshTask;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_campaign_fragment;
    }

    @Override
    public final void onLayoutCreated(View rootView, Bundle savedInstanceState) {
        startLoadingPhase();
        this.articleView = findViewById(R.id.belsatro_campaign_article_view);
        this.myCodesLayout = findViewById(R.id.belsatro_campaign_my_codes_layout);

        TextView myCodesDescriptionText = findViewById(R.id.belsatro_campaign_my_code_description_text);
        myCodesDescriptionText.setText(R.string.belsatro_valid_until);

        this.myCodeText = findViewById(R.id.belsatro_campaign_my_code_text);
        this.myCodeErrorText = findViewById(R.id.belsatro_campaign_my_code_error_text);
        this.campaignButton = findViewById(R.id.belsatro_campaign_button);
        ProgressBar loadingSpinner = findViewById(R.id.belsatro_campaign_button_loading_spinner);

        BelsatroUtil.color().setupSpinnerColor(loadingSpinner, Color.WHITE);

        assert this.campaignButton != null;
        this.campaignButton.setOnClickListener(this::onClaimButtonClick);
        this.campaignButton.setText(R.string.belsatro_claim);

        Bundle args = getArguments();
        // With no arguments the key becomes "c-local-campaign-null" by string concatenation, so
        // every argument-less screen shares one stored claim; onClaimButtonClick writes to the
        // same key.
        String claimedDateText = BelsatroSettings.preferences().loadString("c-local-campaign-" + (args == null ? null : args.getString("intent_belsatro_key")), null);
        // The text is read back in the same server-time format that onClaimButtonClick writes.
        this.claimedDate = BelsatroUtil.time().parseServerTime(claimedDateText);

        Bundle analyticArgs = getArguments();
        BelsatroAnalytic.event("campaign").setAction("open", "close")
                .addData("key", analyticArgs == null ? null : analyticArgs.getString("intent_belsatro_key"))
                .startObservingLifecycle(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Without this cancel, a refresh posted before the pause could still run once after the
        // fragment is no longer visible.
        if (this.refreshTask != null)
            this.refreshTask.cancel(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The refresh chain was cancelled in onPause, so this restarts it with the time that is
        // left now.
        updateCountdown();
    }

    // Data
    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle data) {
        startContentPhase();
        if (data.containsKey("timeout")) {
            String timeoutText = data.getString("timeout");
            try {
                if (!CTextUtils.isEmpty(timeoutText)) {
                    // An empty value or one that fails to parse keeps the previous timeout; the
                    // parse error is only logged.
                    this.timeoutMillis = Long.parseLong(timeoutText);
                }
            } catch (Exception e) {
                w(e, "Error getting timeout");
            }
        }

        articleView.setThumbnails(false);
        articleView.update(data.getString("article_key"));

        // A stored claim shows the countdown and the claimed-at time; otherwise the claim button
        // is offered again.
        if (this.claimedDate != null) {
            updateCountdown();
            this.myCodeErrorText.setVisibility(View.VISIBLE);
            this.myCodeErrorText.setText(BelsatroSettings.getString(R.string.belsatro_claimed_at) + " " + BelsatroUtil.time().formatDateAndTime(this.claimedDate));
            updateCountdown();
        } else {
            this.campaignButton.setVisibility(View.VISIBLE);
            this.campaignButton.setText(R.string.belsatro_claim);
        }
    }

    // Countdown

    public final void updateCountdown() {
        Date now = new Date();
        // Example: claimed at 10:00:00 with the 30-minute timeout, and now is 10:12:30; diff =
        // 1,800,000 - 750,000 = 1,050,000 ms, which gives 17 minutes and 30 seconds, shown as
        // "17:30". With no claim, -1 sends the code to the hidden branch.
        long diff = this.claimedDate == null ? -1 : this.claimedDate.getTime() + timeoutMillis - now.getTime();
        if (diff > 0) {
            this.myCodesLayout.setVisibility(View.VISIBLE);
            String countDownText = "mm:ss";

            // The minutes are taken modulo 60, so only the part under an hour is shown; 61 minutes
            // left displays as "01:00".
            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(diff) % 60);
            countDownText = countDownText.replace("mm", BelsatroUtil.time().addZeroToLessThanTen(minutes));

            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(diff) % 60);
            countDownText = countDownText.replace("ss", BelsatroUtil.time().addZeroToLessThanTen(seconds));

            this.myCodeText.setText(countDownText);

            // Schedule a refresh countdown
            if (this.refreshTask != null)
                this.refreshTask.cancel(true);
            // Refreshing every 333 ms keeps the seconds display from lagging. The previous task is
            // cancelled first, so only one refresh is ever pending. The refresh runs on the UI
            // thread, and only while resumed: a refresh posted before onPause schedules no more.
            if (isResumed())
                this.refreshTask = BelsatroWorkService.runDelayedAsync(() -> BelsatroWorkService.runOnUiThread(this::updateCountdown), 333);
        } else {
            // Reached at zero, below zero or with no claim; no refresh is scheduled here, so the
            // countdown stops.
            this.myCodesLayout.setVisibility(View.GONE);
        }
    }

    // Claim code
    public final void onClaimButtonClick(View view) {
        Bundle args = getArguments();
        d("onCampaignButtonClick: %s", args == null ? null : args.getString("intent_belsatro_key"));

        // A claim is recorded only once; later clicks do nothing because claimedDate is no longer
        // null.
        if (this.claimedDate == null) {
            Bundle analyticArgs = getArguments();
            BelsatroAnalytic.event("campaign").addData("key", analyticArgs == null ? null : analyticArgs.getString("intent_belsatro_key")).setAction("buy").log();

            // One Date object feeds the stored text, the countdown and the claimed-at label, so
            // all three show the same instant.
            this.claimedDate = new Date();

            // Save to storage
            String claimedDateText = BelsatroUtil.time().formatServerTime(this.claimedDate);
            Bundle storeArgs = getArguments();
            BelsatroSettings.preferences().storeString("c-local-campaign-" + (storeArgs != null ? storeArgs.getString("intent_belsatro_key") : null), claimedDateText);

            this.campaignButton.setVisibility(View.GONE);

            // Starts the countdown at once, since claimedDate is now set and diff equals the full
            // timeout.
            updateCountdown();

            this.myCodeErrorText.setVisibility(View.VISIBLE);
            this.myCodeErrorText.setText(BelsatroSettings.getString(R.string.belsatro_claimed_at) + " " + BelsatroUtil.time().formatDateAndTime(this.claimedDate));

            updateCountdown();
        }
    }
}
