/*
 * Shows a server-backed campaign, lets the user claim a code and then opens the campaign link with
 * that code. onLayoutCreated binds the views, gets the campaign module from config (closing the
 * screen if there is none) and starts an asynchronous load. onCampaignLoaded stores the result and
 * calls updateContent, which renders the article, the "get code" button or the claimed code with a
 * link button, and an error when the current time falls outside the campaign dates. A click sends
 * a user who is not logged in to the profile screen when the campaign requires login, claims a
 * code when none exists, and otherwise opens the link in a browser. claimCode shows the spinner
 * until onCodeClaimed refreshes the content and logs success or failure.
 */
package campaign;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.db.realm.model.campaign.BelsatroCampaignData;
import com.belsatro.sdk.service.analytics.CABuilder;
import com.belsatro.sdk.service.analytics.BelsatroAnalytic;
import com.belsatro.sdk.service.campaign.BelsatroCampaignModule;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.article.BelsatroArticleView;

import java.util.Date;

public class CampaignCodeFragment extends BelsatroContentFragment {

    /**
     * Null until onCampaignLoaded or onCodeClaimed delivers data; updateContent renders nothing
     * while it is null.
     */
    public BelsatroCampaignData campaign;
    public BelsatroCampaignModule campaignModule;

    public BelsatroArticleView articleView;
    public View myCodesLayout;
    public TextView myCodeText;
    public TextView myCodeErrorText;
    public Button campaignButton;
    public ProgressBar loadingSpinner;

    // Layout
    @Override
    public final int getLayout() {
        return R.layout.belsatro_campaign_fragment;
    }

    @Override
    public final void onLayoutCreated(View rootView, Bundle savedInstanceState) {
        startLoadingPhase();

        this.articleView = findViewById(R.id.belsatro_campaign_article_view);
        this.myCodesLayout = findViewById(R.id.belsatro_campaign_my_codes_layout);
        this.myCodeText = findViewById(R.id.belsatro_campaign_my_code_text);
        this.myCodeErrorText = findViewById(R.id.belsatro_campaign_my_code_error_text);
        this.campaignButton = findViewById(R.id.belsatro_campaign_button);
        this.loadingSpinner = findViewById(R.id.belsatro_campaign_button_loading_spinner);

        BelsatroUtil.color().setupSpinnerColor(loadingSpinner, Color.WHITE);

        assert this.campaignButton != null;
        this.campaignButton.setOnClickListener(this::onCampaignButtonClick);

        this.campaignModule = BelsatroSettings.config().getCampaignModule();
        // Finishing and returning here skips both the campaign load and the analytics event.
        if (campaignModule == null) {
            finish();
            return;
        }
        loadCampaign();

        BelsatroAnalytic.event("campaign").setAction("open", "close")
                .addData("key", getBelsatroKey())
                .startObservingLifecycle(this);
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle data) {
        // updateContent can be called before the load finishes; it returns without leaving the
        // loading phase.
        if (this.campaign == null) {
            d("updateContent: Campaign is null");
            return;
        }

        startContentPhase();
        d("updateContent: Campaign %s", campaign.getCampaignKey());

        articleView.setThumbnails(false);
        articleView.update(this.campaign.getArticleKey());

        String myCode = this.campaign.getMyCode();
        // TextUtils.isEmpty treats null and "" alike, so both mean no code has been claimed yet.
        if (TextUtils.isEmpty(myCode)) {
            this.campaignButton.setVisibility(View.VISIBLE);
            this.campaignButton.setText(R.string.belsatro_campaign_get_code);
            this.myCodesLayout.setVisibility(View.GONE);
        } else {
            this.myCodesLayout.setVisibility(View.VISIBLE);
            this.myCodeText.setText(myCode);

            String link = this.campaign.getLink();
            String code = this.campaign.getMyCode();
            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(code)) {
                // String.replace substitutes every "<code>" placeholder; for example "p?c=<code>"
                // with code "AB12" becomes "p?c=AB12".
                link = link.replace("<code>", code);
            }
            d("campaign link: %s", link);

            // A code with no link hides the button, because there is nothing left for it to do.
            if (TextUtils.isEmpty(link)) {
                this.campaignButton.setVisibility(View.GONE);
            } else {
                this.campaignButton.setVisibility(View.VISIBLE);
                this.campaignButton.setText(R.string.belsatro_campaign_use_link_button);
            }
        }

        // Check campaign start end dates
        Date now = new Date();
        // This runs after the code branches, so it overrides their button visibility and shows the
        // not-running message whether or not a code exists.
        if (now.before(this.campaign.getStart()) || now.after(this.campaign.getEnd())) {
            campaignButton.setVisibility(View.GONE);

            myCodeErrorText.setVisibility(View.VISIBLE);
            myCodeErrorText.setText(R.string.belsatro_campaign_error_campaign_not_running);
        }

    }

    // Utility methods

    public final String getBelsatroKey() {
        Bundle args = getArguments();
        // This is the same argument key that is used for the load, the claim and every analytics
        // event.
        return args == null ? null : args.getString("intent_belsatro_key");
    }

    // Observables ----------------------------------------------------------------

    public final void loadCampaign() {
        // The callback may receive null, which onCampaignLoaded treats as a load error.
        this.campaignModule.getCampaign(getBelsatroKey(), this::onCampaignLoaded);
    }

    public final void onCampaignLoaded(BelsatroCampaignData campaignData) {
        this.campaign = campaignData;

        if (this.campaign == null) {
            w("Campaign is null");
            w("Error loading Campaign: %s", getBelsatroKey());
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, R.string.belsatro_generic_error, Toast.LENGTH_SHORT).show();
            }
            // Once the screen is closed, the updateContent call below still runs.
            finish();
        } else {
            d("Campaign[%s] data loaded", campaignData.getCampaignKey());
        }

        updateContent();
    }

    // Campaign click --------------------------------------------------------------

    public final void onCampaignButtonClick(View view) {
        d("onCampaignButtonClick: %s", getBelsatroKey());

        // Check if user logged in
        if (this.campaign != null
                && this.campaign.isAuthRequired()
                && !BelsatroSettings.user().isLoggedIn()) {
            // This flag asks the sign-up screen to close after a successful login; this click does
            // nothing more, so the user taps again afterwards.
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_sign_up_close_after_success", true);

            new OnBelsatroContentClick()
                    .setInternalUrl("belsatro://studio/profile")
                    .putData(bundle)
                    .openContent();
            return;
        }

        // Open the campaign link with the claimed code
        boolean claim = this.campaign == null;
        if (!claim) {
            // Try to claim a code if there isn't one already
            claim = TextUtils.isEmpty(this.campaign.getMyCode());
        }

        if (claim) {
            claimCode();
            return;
        }

        if (this.campaign != null) {
            String link = this.campaign.getLink();
            String code = this.campaign.getMyCode();
            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(code)) {
                link = link.replace("<code>", code);
            }
            d("campaign link: %s", link);

            new OnBelsatroContentClick()
                    .setTarget("web")
                    .setOpenInBrowser(true)
                    .setWebUrl(link)
                    .openContent();

            BelsatroAnalytic.event("campaign_link")
                    .addData("key", getBelsatroKey())
                    .setAction("open")
                    .log();
        }
    }

    public final void claimCode() {
        // The label is made transparent instead of hiding the button, so the button keeps its
        // place while the spinner shows over it.
        this.loadingSpinner.setVisibility(View.VISIBLE);
        this.campaignButton.setTextColor(Color.TRANSPARENT);

        this.campaignModule.claimCode(getBelsatroKey(), this::onCodeClaimed);
    }

    public final void onCodeClaimed(BelsatroCampaignData campaign) {
        if (campaign != null) {
            // A null result keeps the previous campaign and only logs a warning; the spinner is
            // cleared in both cases.
            this.campaign = campaign;
            updateContent();
            String claimedCode = campaign.getMyCode();

            // This is set after updateContent, which had shown the "get code" button for an empty
            // code; here it hides that button and shows the no-codes message.
            if (TextUtils.isEmpty(claimedCode)) {
                // Couldn't get a code, user will see this message
                this.campaignButton.setVisibility(View.GONE);
                this.myCodeErrorText.setVisibility(View.VISIBLE);
                this.myCodeErrorText.setText(R.string.belsatro_campaign_error_no_codes_available);
            }

            // The analytics action depends only on whether a non-empty code came back, as
            // "success" or "fail".
            boolean success = !TextUtils.isEmpty(claimedCode);
            CABuilder analytic = BelsatroAnalytic.event("campaign_code")
                    .addData("key", getBelsatroKey());
            if (success) {
                analytic.setAction("success");
            } else {
                analytic.setAction("fail");
            }
            analytic.log();
        } else {
            w("Campaign code result: null, check login");
        }

        // Runs on both paths, so the spinner and the white label are always restored after a claim
        // attempt.
        this.loadingSpinner.setVisibility(View.GONE);
        this.campaignButton.setTextColor(Color.WHITE);
    }
}
