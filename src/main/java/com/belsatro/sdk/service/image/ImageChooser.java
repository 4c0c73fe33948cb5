package com.belsatro.sdk.service.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.util.CTextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One image to show: its URL, a default resource shown while loading or when there is no image,
 * and optional listeners. to(ImageView) downloads and decodes on a background thread and sets the
 * bitmap on the UI thread.
 */
public class ImageChooser {

    /**
     * Called on the UI thread when a load into a view ends; bitmap is null and error set on
     * failure.
     */
    public interface ImageServiceListener {
        void onImageLoaded(String url, Bitmap bitmap, Exception error);
    }

    public final String url;
    public int defaultResource = 0;
    public ImageLoadListener imageLoadListener;
    public ImageServiceListener imageServiceListener;

    public ImageChooser(String url) {
        this.url = url;
    }

    public ImageChooser setDefaultResource(int defaultResource) {
        this.defaultResource = defaultResource;
        return this;
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public void setImageServiceListener(ImageServiceListener imageServiceListener) {
        this.imageServiceListener = imageServiceListener;
    }

    /**
     * Shows the default resource at once (if set), then the downloaded image. Without a URL the
     * default resource stays.
     */
    public void to(ImageView imageView) {
        if (defaultResource != 0) {
            imageView.setImageResource(defaultResource);
        }
        BelsatroImageService service = BelsatroImageService.getInstance();
        if (CTextUtils.isEmpty(url)) {
            service.viewUrls.remove(imageView);
            notifyLoaded(null, new IllegalArgumentException("No image url"));
            return;
        }
        // The service remembers the URL last asked for per view, so a reused view only gets its
        // latest image.
        service.viewUrls.put(imageView, url);
        WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        BelsatroWorkService.getInstance().postWork(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = service.loadBitmap(url);
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = bitmap;
            Exception resultError = error;
            BelsatroWorkService.runOnUiThread(() -> {
                ImageView view = viewRef.get();
                if (view != null && result != null && url.equals(service.viewUrls.get(view))) {
                    view.setImageBitmap(result);
                }
                notifyLoaded(result, resultError);
            });
        });
    }

    /**
     * Downloads the image file on the calling thread and reports to the ImageLoadListener on the
     * UI thread.
     */
    public void loadFile() {
        File file = null;
        int errorCode = -1;
        try {
            file = BelsatroImageService.getInstance().download(url);
        } catch (BelsatroImageService.DownloadException e) {
            errorCode = e.statusCode;
        } catch (Exception e) {
            errorCode = -1;
        }
        File result = file;
        int resultErrorCode = errorCode;
        BelsatroWorkService.runOnUiThread(() -> {
            if (imageLoadListener == null) return;
            if (result != null) {
                imageLoadListener.onSuccess(result);
            } else {
                imageLoadListener.onFail(resultErrorCode);
            }
        });
    }

    public final void notifyLoaded(Bitmap bitmap, Exception error) {
        if (imageServiceListener != null) {
            imageServiceListener.onImageLoaded(url, bitmap, error);
        }
    }
}
