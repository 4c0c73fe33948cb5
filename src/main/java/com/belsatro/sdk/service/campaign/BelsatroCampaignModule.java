package com.belsatro.sdk.service.campaign;

import com.belsatro.sdk.db.realm.model.campaign.BelsatroCampaignData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.web.request.FetchData;
import com.belsatro.sdk.util.BelsatroResultListener;

/**
 * Code campaigns from the backend: the campaign as the user sees it (with the user's code, if any)
 * and claiming a code. Results come on the UI thread; null means the request failed.
 */
public class BelsatroCampaignModule {

    private static final BelsatroCampaignModule INSTANCE = new BelsatroCampaignModule();

    public static BelsatroCampaignModule getInstance() {
        return INSTANCE;
    }

    public void getCampaign(String key, BelsatroResultListener<BelsatroCampaignData> listener) {
        run(new FetchData<>(BelsatroCampaignData.class, "campaigns/" + key), listener);
    }

    /**
     * Asks for a code: the server answers the campaign with the user's code in myCode, the same
     * one on every later claim, and none when no codes are left.
     */
    public void claimCode(String key, BelsatroResultListener<BelsatroCampaignData> listener) {
        run(new FetchData<>(BelsatroCampaignData.class, "POST", "campaigns/" + key + "/claim"), listener);
    }

    private static void run(FetchData<BelsatroCampaignData> request, BelsatroResultListener<BelsatroCampaignData> listener) {
        BelsatroWorkService.getInstance().postWork(() -> {
            BelsatroCampaignData campaign = request.execute() ? request.getData() : null;
            BelsatroWorkService.runOnUiThread(() -> listener.onResult(campaign));
        });
    }
}
