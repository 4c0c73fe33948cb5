package com.belsatro.sdk.activity.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.BelsatroBaseActivity;
import com.belsatro.sdk.activity.BelsatroBaseFragment;
import com.belsatro.sdk.activity.content.popup.BelsatroPopupFragment;
import com.belsatro.sdk.db.realm.model.app.BelsatroNavigationData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.util.view.navigation.BelsatroButtonConfig;

/**
 * A content screen: inflates getLayout() into layout, calls onLayoutCreated, then updateContent
 * with the arguments. A progress view lies over the layout during the loading phase.
 */
public abstract class BelsatroContentFragment extends BelsatroBaseFragment {

    /**
     * Calls onOkClick(); for the content's own OK buttons.
     */
    public final View.OnClickListener onOkClick = v -> onOkClick();

    private ProgressBar progressBar;

    public abstract int getLayout();

    public abstract void onLayoutCreated(View layout, Bundle savedInstanceState);

    public abstract void updateContent(@NonNull BelsatroScreenActivity activity, Bundle arguments);

    @Override
    public final void updateContent(@NonNull BelsatroBaseActivity activity, @NonNull View view, Bundle bundle) {
        if (activity instanceof BelsatroScreenActivity) {
            updateContent((BelsatroScreenActivity) activity, bundle);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout = inflater.inflate(getLayout(), root, false);
        root.addView(layout);

        progressBar = new ProgressBar(inflater.getContext());
        progressBar.setId(R.id.belsatro_content_progressBar);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        onLayoutCreated(layout, savedInstanceState);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateContent();
    }

    /**
     * Called by the screen's done button and the onOkClick listener; the base does nothing.
     */
    public void onOkClick() {
    }

    /**
     * Presses back on the host activity, as the back key does.
     */
    public void pressBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Hides the layout and shows the progress view until startContentPhase.
     */
    public void startLoadingPhase() {
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void startContentPhase() {
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void startContentPhaseWithDelay(long delayMs) {
        BelsatroWorkService.runOnUiThreadDelayed(this::startContentPhase, delayMs);
    }

    /**
     * Shows the error popup for the code (an HTTP status or an SDK error code) over the screen.
     */
    public void showError(int errorCode) {
        startContentPhase();
        if (getActivity() instanceof BelsatroScreenActivity) {
            BelsatroPopupFragment.forErrorCode(errorCode).showIn((BelsatroScreenActivity) getActivity());
        }
    }

    /**
     * Adds the button to the right end of the screen's toolbar (replacing one with the same id).
     */
    public void addTopRightButton(BelsatroButtonConfig config) {
        if (getActivity() instanceof BelsatroScreenActivity) {
            ((BelsatroScreenActivity) getActivity()).addTopRightButton(config);
        }
    }

    /**
     * Hook for content that can be shared: called with the share target (null when there is none).
     * The base shows no share action of its own.
     */
    public void setupShare(BelsatroBaseActivity activity, BelsatroNavigationData navigationData) {
    }
}
