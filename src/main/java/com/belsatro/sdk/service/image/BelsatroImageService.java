package com.belsatro.sdk.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.belsatro.sdk.R;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads images into the app's cache folder, decodes them with BitmapFactory and makes tinted
 * bitmaps out of drawable resources.
 */
public class BelsatroImageService {

    /**
     * A download that the server answered with an error status.
     */
    public static class DownloadException extends IOException {
        public final int statusCode;

        public DownloadException(String url, int statusCode) {
            super("Image download failed with " + statusCode + ": " + url);
            this.statusCode = statusCode;
        }
    }

    private static BelsatroImageService instance;

    /**
     * The URL each view was last asked to show; touched on the UI thread only.
     */
    public final Map<ImageView, String> viewUrls = new WeakHashMap<>();

    public static synchronized BelsatroImageService getInstance() {
        if (instance == null) {
            instance = new BelsatroImageService();
        }
        return instance;
    }

    /**
     * Draws the drawable resource tinted with the colour resource into a new bitmap. A drawable
     * without its own size is drawn at 32 dp.
     */
    public Bitmap getBitmapFromDrawable(int drawableRes, int colorRes) {
        Context context = BelsatroSettings.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(ContextCompat.getColor(context, colorRes));

        int defaultSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getBitmap(File file) {
        if (file == null) return null;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Downloads the chooser's image file on the work service; the chooser's ImageLoadListener
     * gets the result.
     */
    public void loadImageInThread(ImageChooser imageChooser) {
        BelsatroWorkService.getInstance().postWork(imageChooser::loadFile);
    }

    /**
     * Blocking: downloads (or takes from the cache) and decodes the image.
     */
    public Bitmap loadBitmap(String url) throws IOException {
        Bitmap bitmap = getBitmap(download(url));
        if (bitmap == null) {
            throw new IOException("Image could not be decoded: " + url);
        }
        return bitmap;
    }

    /**
     * Blocking: returns the cached file of the URL, downloading it first when it is not cached.
     * A URL without a scheme is resolved against the API base URL.
     */
    public File download(String url) throws IOException {
        URL absoluteUrl = new URL(new URL(BelsatroSettings.getString(R.string.belsatro_api_url)), url);
        File folder = new File(BelsatroSettings.getContext().getCacheDir(), "belsatro_images");
        File file = new File(folder, cacheName(absoluteUrl.toString()));
        if (file.exists()) {
            return file;
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }

        URLConnection connection = absoluteUrl.openConnection();
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                ((HttpURLConnection) connection).disconnect();
                throw new DownloadException(absoluteUrl.toString(), status);
            }
        }
        // Written to a temporary file first, so a broken download never sits in the cache.
        File partFile = new File(folder, file.getName() + "." + Thread.currentThread().getId() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (!partFile.renameTo(file)) {
            throw new IOException("Cannot store " + file);
        }
        return file;
    }

    public static String cacheName(String url) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
