package mapsupport;

import android.graphics.Bitmap;

import com.belsatro.sdk.db.realm.model.image.BelsatroImageData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapMarkerData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.image.BelsatroImageService;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.util.BelsatroResultListener;

import java.io.IOException;

/**
 * Loads the bitmap a map marker is drawn with: its marker icon, else its image. The download runs
 * on the work service; the listener gets the bitmap on the UI thread, or null when it could not
 * be loaded.
 */
public class MarkerIconLoader {

    public final BelsatroMapMarkerData markerData;
    public BelsatroResultListener<Bitmap> listener;

    public MarkerIconLoader(BelsatroMapMarkerData markerData) {
        this.markerData = markerData;
    }

    public void load() {
        BelsatroImageData image = markerData.getMarkerIcon() != null ? markerData.getMarkerIcon() : markerData.getImage();
        String url = image == null ? null : image.getUrl();
        BelsatroWorkService.getInstance().postWork(() -> {
            Bitmap bitmap = null;
            if (url != null) {
                try {
                    bitmap = BelsatroImageService.getInstance().loadBitmap(url);
                } catch (IOException e) {
                    QLog.w("MarkerIconLoader", "Icon of marker %s not loaded: %s", markerData.getKey(), e.getMessage());
                }
            }
            Bitmap result = bitmap;
            BelsatroWorkService.runOnUiThread(() -> {
                if (listener != null) listener.onResult(result);
            });
        });
    }
}
