/*
 * Placeholder screen for editing a contest participant: it inflates the plain content layout and
 * adds nothing, with no view set-up when the layout is created and no work on content updates.
 */
package com.belsatro.sdk.activity.contest.create;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

/**
 * The "edit_contest_participant" content type: an empty content page.
 */
public class CreateContestParticipantFragment extends BelsatroContentFragment {

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
    }

    /**
     * The arguments are ignored here.
     */
    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
    }
}
