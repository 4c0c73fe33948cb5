/*
 * Turns the stored settings into one started screen or intent. Setters only store a value and
 * return the same object, so calls can be chained before onClick or openContent runs open. open
 * follows a fixed order: a non-zero image request id, then a participant item, then an internal
 * URL, then the "web" target, then any other target with a key. Internal URLs become
 * BelsatroScreenActivity intents built from the link's data. External ones become ACTION_VIEW
 * intents. Both kinds leave through start.
 */
package com.belsatro.sdk.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;

/**
 * Opens content: an internal URL in a BelsatroScreenActivity, a content target with its key, a web
 * page in the app or the browser, or an app URL as an ACTION_VIEW intent.
 */
public class OnBelsatroContentClick implements View.OnClickListener {

    private String internalUrl;
    private String target;
    private boolean openInBrowser;
    private String webUrl;
    private String appUrl;
    private String intentPackage;
    private Bundle data;
    private String articleKey;
    private String contestKey;
    private Object item;
    private boolean showResults;
    /**
     * Zero means no image pick; any other value wins over every other setting when open runs.
     */
    private int imageRequestID;

    public static OnBelsatroContentClick internalUrl(String internalUrl) {
        return new OnBelsatroContentClick().setInternalUrl(internalUrl);
    }

    public OnBelsatroContentClick setInternalUrl(String internalUrl) {
        this.internalUrl = internalUrl;
        return this;
    }

    /**
     * The content type to open: "web" (with setWebUrl/setAppUrl) or a type opened by key
     * (setArticleKey, setContestKey).
     */
    public OnBelsatroContentClick setTarget(String target) {
        this.target = target;
        return this;
    }

    public OnBelsatroContentClick setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
        return this;
    }

    public OnBelsatroContentClick setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public OnBelsatroContentClick setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public OnBelsatroContentClick setIntentPackage(String intentPackage) {
        this.intentPackage = intentPackage;
        return this;
    }

    /**
     * Extras passed on to the opened screen.
     */
    public OnBelsatroContentClick putData(Bundle data) {
        this.data = data;
        return this;
    }

    public OnBelsatroContentClick setArticleKey(String articleKey) {
        this.articleKey = articleKey;
        return this;
    }

    public OnBelsatroContentClick setContestKey(String contestKey) {
        this.contestKey = contestKey;
        return this;
    }

    /**
     * A contest participant to open.
     */
    public OnBelsatroContentClick setData(Object item) {
        this.item = item;
        return this;
    }

    public OnBelsatroContentClick setShowResults(boolean showResults) {
        this.showResults = showResults;
        return this;
    }

    /**
     * Starts an image pick whose result goes to the pick listeners of the request id.
     */
    public OnBelsatroContentClick setImageRequestID(int imageRequestID) {
        this.imageRequestID = imageRequestID;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's context is preferred; without a view the context held by
        // BelsatroSettings is used, and start adds the new-task flag if it is not an Activity.
        open(v != null ? v.getContext() : BelsatroSettings.getContext());
    }

    public void openContent() {
        open(BelsatroSettings.getContext());
    }

    private void open(Context context) {
        if (imageRequestID != 0) {
            openInternalUrl(context, "belsatro://select_image/" + imageRequestID);
            return;
        }
        if (item instanceof BelsatroParticipantData) {
            BelsatroParticipantData participant = (BelsatroParticipantData) item;
            // The participant key goes into the path as it is, but both query values are
            // Uri.encode'd; a contest key "c 1" becomes contest_key=c%201.
            openInternalUrl(context, "belsatro://participant/" + participant.getKey() + "?contest_key=" + Uri.encode(participant.getContestKey())
                    + "&participant_key=" + Uri.encode(participant.getKey()));
            return;
        }
        if (internalUrl != null) {
            openInternalUrl(context, internalUrl);
        } else if ("web".equals(target)) {
            // An app URL forces an external intent even when openInBrowser is false, and it is
            // used instead of webUrl; setIntentPackage then limits which app may handle it.
            if (appUrl != null || openInBrowser) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl != null ? appUrl : webUrl));
                if (intentPackage != null) {
                    intent.setPackage(intentPackage);
                }
                start(context, intent);
            } else {
                // Otherwise the page stays in the app: the web URL is encoded into the query of an
                // internal "web" link.
                openInternalUrl(context, "belsatro://web?url=" + Uri.encode(webUrl));
            }
        } else if (target != null) {
            String key = articleKey != null ? articleKey : contestKey;
            openInternalUrl(context, "belsatro://" + target + "/" + key);
        }
    }

    private void openInternalUrl(Context context, String url) {
        // The stored extras are copied before updateDataFromUrl gets them, so whatever it adds
        // does not end up in the data kept for later clicks.
        Bundle extras = BelsatroUtil.link(url).updateDataFromUrl(data != null ? new Bundle(data) : null);
        start(context, new Intent(context, BelsatroScreenActivity.class).putExtras(extras));
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
