/*
 * Builds and shows a popup card over a BelsatroScreenActivity, with a title, a message, an
 * optional icon, a close button, an optional OK button and a progress bar. Callers create it,
 * often with forErrorCode, which picks texts from an error code and marks the arguments with the
 * error type. They then call showIn, which saves the current status and navigation bar colours,
 * turns both black and asks the activity to show the popup. onCreateView binds the views, and each
 * resume copies the public fields into them and fades the card in. The close button, the OK button
 * and a tap on the root layout all end in dismiss, which restores the saved colours, or white if
 * none were saved.
 */
package com.belsatro.sdk.activity.content.popup;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.BelsatroBaseActivity;
import com.belsatro.sdk.activity.BelsatroBaseFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Popup card shown over a BelsatroScreenActivity. The system bars turn black while it is shown,
 * and dismiss restores the colours saved in showIn.
 */
public class BelsatroPopupFragment extends BelsatroBaseFragment {

    /**
     * Marker annotation with no members; source retention means it is dropped from the compiled
     * class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogType {
    }

    /**
     * View references are bound in onCreateView and stay null before it, so updateContent and
     * animateContent need the view to exist.
     */
    public CardView card;
    public ImageView icon;
    public TextView titleText;
    public TextView descriptionText;
    public Button closeButton;
    public View buttonDivider;
    public Button okButton;
    public ProgressBar progressBar;
    /**
     * The creator sets these before the view is shown, and updateContent copies them into the
     * views. A null iconResId hides the icon, and a null message leaves the description empty.
     */
    public String title;
    public String message;
    public Integer iconResId;
    /**
     * These are captured in showIn and stay null if showIn never ran, in which case dismiss falls
     * back to white.
     */
    public Integer savedStatusBarColor = null;
    public Integer savedNavigationBarColor = null;
    /**
     * Set by showIn. While it is null or cleared, dismiss returns without doing anything.
     */
    public WeakReference<BelsatroScreenActivity> activityRef;
    /**
     * Both are resolved once, in the constructor.
     */
    public final String closeText;
    public final String okText;
    /**
     * This must be set before the resume that fills the views. When it is false, the OK button and
     * divider keep the visibility the layout gives them.
     */
    public boolean showOkButton = false;
    /**
     * Only the OK path runs this, after dismiss. The close button and a tap on the root layout do
     * not.
     */
    public Runnable onCloseAction;

    public BelsatroPopupFragment() {
        this.closeText = BelsatroSettings.getString(R.string.belsatro_close);
        this.okText = BelsatroSettings.getString(R.string.belsatro_ok);
    }

    /**
     * Example: 404 gives the content-download-failed title with the does-not-exist message. 401
     * sets only the generic title and leaves message null, so the description shows empty text.
     * Any code not listed gets the generic title with the URL-load-error message.
     */
    public static BelsatroPopupFragment forErrorCode(int errorCode) {
        final BelsatroPopupFragment fragment = new BelsatroPopupFragment();
        final Bundle arguments = new Bundle();
        // 111 is the type used for error popups
        arguments.putInt("bundle_type_key", 111);
        fragment.setArguments(arguments);
        switch (errorCode) {
            case 500: // internal server error
            case -1:
            case 400: { // bad request
                fragment.title = BelsatroSettings.getString(R.string.belsatro_generic_error);
                fragment.message = BelsatroSettings.getString(R.string.belsatro_content_download_failed);
                break;
            }
            case -3333: // No internet connection
                fragment.title = BelsatroSettings.getString(R.string.belsatro_no_internet_connection);
                fragment.message = BelsatroSettings.getString(R.string.belsatro_check_your_connection);
                break;
            case -4:
            case 401:
            case 403:
            case 408:
            case 504:
                // Authentication failed
                // You have no access to this
                // request timed out
                // gateway timeout server error
                fragment.title = BelsatroSettings.getString(R.string.belsatro_generic_error);
                break;
            case 404:
            case 410: {
                // resource does not exist or gone
                fragment.title = BelsatroSettings.getString(R.string.belsatro_content_download_failed);
                fragment.message = BelsatroSettings.getString(R.string.belsatro_content_does_not_exist);
                break;
            }
            default: {
                fragment.title = BelsatroSettings.getString(R.string.belsatro_generic_error);
                fragment.message = BelsatroSettings.getString(R.string.belsatro_url_load_error);
                break;
            }
        }
        return fragment;
    }

    public final void dismiss() {
        final BelsatroScreenActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        // The saved colours are restored before the activity removes the popup.
        activity.setNavigationBarColor(Objects.requireNonNullElse(savedNavigationBarColor, Color.WHITE));
        activity.setStatusBarColor(Objects.requireNonNullElse(savedStatusBarColor, Color.WHITE));
        activity.removePopup(this);
    }

    /**
     * Starts the fade-out, asks the activity to remove the popup, then runs the optional action.
     */
    public final void onOkClicked(View v) {
        animateContent(false);
        dismiss();
        if (this.onCloseAction != null) {
            onCloseAction.run();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.belsatro_content_popup_fragment, container, false);
        card = findViewById(R.id.belsatro_content_popup_card);
        icon = findViewById(R.id.belsatro_content_popup_icon);
        titleText = findViewById(R.id.belsatro_content_popup_title_text);
        descriptionText = findViewById(R.id.belsatro_content_popup_description_text);
        closeButton = findViewById(R.id.belsatro_content_popup_close_button);
        okButton = findViewById(R.id.belsatro_content_popup_ok_button);
        buttonDivider = findViewById(R.id.belsatro_content_popup_button_divider);
        progressBar = findViewById(R.id.belsatro_content_progressBar);
        // With a maximum of 100, values passed to updateProgress act as percentages from 0 to 100.
        progressBar.setMax(100);

        // A tap on the root layout calls dismiss directly, without the fade-out and without
        // onCloseAction.
        layout.setOnClickListener(v -> dismiss());

        final Bundle arguments = getArguments();
        // With no arguments the popup counts as the error type. If the bundle lacks the key,
        // getInt returns 0, which is not the error type, so the bar stays and the title is
        // centred.
        int dialogType = arguments == null ? 111 : arguments.getInt("bundle_type_key");
        if (dialogType == 111) {
            progressBar.setVisibility(View.GONE);
        } else {
            titleText.setGravity(Gravity.CENTER);
        }

        return layout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the content each time the fragment resumes.
        updateContent();
    }

    @Override
    public final void updateContent(BelsatroBaseActivity activity, View view, Bundle arguments) {
        titleText.setText(title);
        descriptionText.setText(message);

        if (iconResId != null) {
            icon.setImageDrawable(activity.getDrawable(iconResId));
        } else {
            icon.setVisibility(View.GONE);
        }

        closeButton.setText(closeText);
        closeButton.setVisibility(View.VISIBLE);
        // The listeners are set again on every update, and each call replaces the previous one.
        okButton.setOnClickListener(this::onOkClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        if (showOkButton) {
            buttonDivider.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okText);
        }

        // This runs on every update, so each resume replays the 400 ms fade-in and the icon
        // animator.
        animateContent(true);
    }

    /**
     * May be called from any thread because the setter is posted to the UI thread. Before
     * onCreateView the bar is null, and the update is dropped.
     */
    public final void updateProgress(final int progress) {
        if (progressBar != null) {
            BelsatroWorkService.runOnUiThread(() -> progressBar.setProgress(progress));
        }
    }

    public final void onCloseClicked(View view) {
        animateContent(false);
        dismiss();
    }

    public final void animateContent(boolean enter) {
        // The icon rotation is reset for both directions, so the entrance animator starts from
        // upright.
        icon.setRotation(0f);
        if (enter) {
            card.setAlpha(0f);
            card.setVisibility(View.VISIBLE);
            card.animate().setDuration(400).alpha(1f).start();
            final Animator anim = AnimatorInflater.loadAnimator(getContext(), R.animator.error_fragment_icon);
            anim.setTarget(icon);
            anim.start();
        } else {
            // Fades out over 200 ms and only hides the card once the fade ends.
            card.animate()
                    .setDuration(200)
                    .withEndAction(() -> card.setVisibility(View.GONE))
                    .alpha(0f)
                    .start();
        }
    }

    public final void showIn(BelsatroScreenActivity activity) {
        // A null activity is ignored, and no colours are changed.
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        // The current colours must be read before they are set to black; otherwise dismiss would
        // restore black.
        savedStatusBarColor = BelsatroUtil.view().getStatusBarColor(activity);
        savedNavigationBarColor = BelsatroUtil.view().getNavigationBarColor(activity);
        activity.setNavigationBarColor(Color.BLACK);
        activity.setStatusBarColor(Color.BLACK);
        activity.showPopup(this);
    }
}
