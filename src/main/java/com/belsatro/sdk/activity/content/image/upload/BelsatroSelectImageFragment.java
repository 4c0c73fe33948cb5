/*
 * Runs a one-shot image pick. The first content update with arguments records the request id and
 * opens the system picker. The picker's callback copies the chosen content on a worker thread,
 * then reports on the UI thread and closes the screen.
 */
package com.belsatro.sdk.activity.content.image.upload;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The "select_image" content type (belsatro://select_image/&lt;request id&gt;): picks an image with
 * the system picker, copies it to a file and hands its path (null when cancelled) to the image pick
 * listeners of the request id, then closes.
 */
public class BelsatroSelectImageFragment extends BelsatroContentFragment {

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is started; launching later only goes through this object.
     */
    private final ActivityResultLauncher<String> picker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);
    private int requestId;
    private boolean started;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_plain_content_layout;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        // started keeps later content updates from opening the picker a second time.
        if (started || arguments == null) return;
        started = true;
        // The id comes as text in the key argument; a missing key gives request id 0, and a
        // non-numeric key throws NumberFormatException.
        requestId = Integer.parseInt(arguments.getString("intent_belsatro_key", "0"));
        picker.launch("image/*");
    }

    private void onPicked(Uri uri) {
        // The time-stamped name gives each pick its own cache file; it is built here, on the UI
        // thread, because requireContext throws once the fragment is detached.
        File file = new File(requireContext().getCacheDir(), "picked-" + System.currentTimeMillis() + ".jpg");
        BelsatroWorkService.getInstance().postWork(() -> {
            boolean copied = false;
            // A null uri (cancelled pick) leaves the stream null, which try-with-resources does
            // not close, so copied stays false.
            try (InputStream in = uri == null ? null : BelsatroSettings.getContext().getContentResolver().openInputStream(uri)) {
                // An empty copy counts as a failure too, so listeners get a path only for a file
                // with content.
                copied = in != null && Files.copy(in, file.toPath()) > 0;
            } catch (IOException e) {
                copied = false;
            }
            String path = copied ? file.getPath() : null;
            // The listeners get the result on the UI thread and the screen closes right after,
            // whether or not a file was copied.
            BelsatroWorkService.runOnUiThread(() -> {
                BelsatroSettings.image().onImagePicked(requestId, path);
                finish();
            });
        });
    }
}
