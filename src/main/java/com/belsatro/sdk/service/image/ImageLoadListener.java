package com.belsatro.sdk.service.image;

import java.io.File;

/**
 * Progress and result of an image file load started with BelsatroImageService.loadImageInThread.
 * Called on the UI thread.
 */
public interface ImageLoadListener {

    void onProgress(float progress);

    /**
     * errorCode is the HTTP status of the failed download, or -1 when there was none.
     */
    void onFail(int errorCode);

    void onSuccess(File file);
}
