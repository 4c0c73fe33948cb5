/*
 * onLayoutCreated adds a full-size ImageView and registers this fragment as the pick listener
 * under REQUEST_ID. updateContent opens the picker once while no image is chosen. onImagePicked
 * stores the path and shows the bitmap, and a cancelled pick closes the screen. onOkClick sends
 * ParticipateContest with the contest key and that path, showing the loading phase meanwhile.
 * onDestroy removes the listener registered at layout creation.
 */
package com.belsatro.sdk.activity.image.upload;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.service.image.BelsatroImageService;
import com.belsatro.sdk.service.image.PickImageListener;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.web.request.contest.ParticipateContest;

import java.io.File;

/**
 * The "upload_image" content type: picks an image through the "select_image" screen, shows it, and
 * uploads it to the contest of "intent_contest_key" when the done button is pressed.
 */
public class BelsatroUploadImageFragment extends BelsatroContentFragment implements PickImageListener {

    /**
     * Links the picker result to this fragment's listener. The same id must be used when adding
     * the listener, when opening the picker and when removing it.
     */
    private static final int REQUEST_ID = 5002;

    private ImageView imageView;
    private String path;
    private boolean picking;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(layout.getContext());
        ((ViewGroup) layout).addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        BelsatroSettings.image().addImagePickListener(REQUEST_ID, this);
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        // picking stays set after the first request, so later updateContent calls open no second
        // picker; a picked path stops it too.
        if (path == null && !picking) {
            picking = true;
            new OnBelsatroContentClick().setImageRequestID(REQUEST_ID).openContent();
        }
    }

    @Override
    public void onImagePicked(String path) {
        this.path = path;
        // A new pick replaces both the stored path and the shown image.
        imageView.setImageBitmap(BelsatroImageService.getInstance().getBitmap(new File(path)));
    }

    @Override
    public void onImagePickCanceled() {
        // With no image there is nothing to upload, so the whole screen closes.
        finish();
    }

    @Override
    public void onMultipleImagesPicked(String[] uris) {
    }

    @Override
    public void onImageUploadStarted() {
    }

    @Override
    public void onImageUploadFailed() {
    }

    /**
     * The done button: uploads the picked image and closes the screen, or tells of the failure.
     */
    @Override
    public void onOkClick() {
        // Does nothing until an image is picked; the arguments must also carry intent_contest_key.
        if (path == null || getArguments() == null) return;
        startLoadingPhase();
        new ParticipateContest(getArguments().getString("intent_contest_key"), path)
                .setOnSuccessListener(this::finish)
                .setOnErrorListener(error -> {
                    // Returns to the content phase so the picked image stays on screen and the
                    // done button can be pressed again.
                    startContentPhase();
                    Toast.makeText(BelsatroSettings.getContext(), R.string.belsatro_generic_error, Toast.LENGTH_LONG).show();
                })
                .runRequest();
    }

    @Override
    public void onDestroy() {
        // Removed with the same id and listener that were added, so the image service keeps no
        // reference to this fragment.
        BelsatroSettings.image().removeImagePickListener(REQUEST_ID, this);
        super.onDestroy();
    }
}
