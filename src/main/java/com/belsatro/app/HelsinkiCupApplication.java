/*
 * Application subclass that wires app-specific pieces into the SDK once the parent setup has run.
 * It initialises the database helper with a URL from resources, registers the content, video
 * player and splash factories, and installs a listener for votes from users who are not logged in.
 * On such a vote, that listener posts a long toast to the UI thread and then follows the internal
 * profile link.
 */
package com.belsatro.app;

import android.widget.Toast;

import com.belsatro.app.factory.AppContentFactory;
import com.belsatro.app.factory.AppSplashFactory;
import com.belsatro.app.factory.AppVideoPlayerFactory;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.service.vote.UnAuthorizedVoteListener;
import com.belsatro.studio.BelsatroStudioApplication;
import com.belsatro.studio.R;
import com.belsatro.studio.database.FirebaseDatabaseHelper;

public class HelsinkiCupApplication extends BelsatroStudioApplication {

    private static final String TAG = "StudioApplication";

    private final UnAuthorizedVoteListener unAuthorizedVoteListener = new UnAuthorizedVoteListener() {
        // Built once per application and reused for every unauthorised vote; the link's last path
        // segment, profile, matches the profile case in AppContentFactory.
        private final OnBelsatroContentClick onBelsatroContentClick = new OnBelsatroContentClick().setInternalUrl("belsatro://studio/profile");

        @Override
        public void onUnAuthorizedVote(String contestUid) {
            // The toast and the click run on the UI thread through the SDK helper; the contest id
            // passed in is not used.
            BelsatroWorkService.runOnUiThread(() -> {
                Toast.makeText(getApplicationContext(), R.string.belsatro_anonymous_voting_disabled, Toast.LENGTH_LONG).show();
                onBelsatroContentClick.onClick(null);
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialise the firebase database
        FirebaseDatabaseHelper.init(getString(R.string.firebase_url));

        // Init the Belsatro SDK
        BelsatroSettings.factory().setContentFactory(new AppContentFactory());
        BelsatroSettings.factory().setBelsatroVideoPlayerFactory(new AppVideoPlayerFactory());
        // setSplashFactory is inherited from the parent application class, unlike the two
        // factories above, which go through the SDK settings.
        setSplashFactory(new AppSplashFactory());

        // Set voting listener for a non logged in user
        BelsatroVoteService.getInstance().setUnAuthorizedVoteListener(unAuthorizedVoteListener);
    }
}
