package com.belsatro.sdk.service.image;

/**
 * Result of an image pick (gallery or camera) and of the upload that follows it.
 */
public interface PickImageListener {

    void onImagePicked(String path);

    void onMultipleImagesPicked(String[] uris);

    void onImagePickCanceled();

    void onImageUploadStarted();

    void onImageUploadFailed();
}
