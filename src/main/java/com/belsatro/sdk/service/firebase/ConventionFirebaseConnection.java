package com.belsatro.sdk.service.firebase;

import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.web.request.FetchData;

/**
 * Live update of a convention: listens on the Firebase Realtime Database path "conventions/<conventionKey>". The
 * server sets a new value there (a counter or a time) whenever the convention's data changes; the
 * convention is then fetched again into Realm (without its internalUpdateTime, so its time slots are
 * fetched again too) and onUpdate runs on the UI thread.
 */
public class ConventionFirebaseConnection extends BelsatroFirebaseConnection<ConventionFirebaseConnection> {

    public final String conventionKey;

    private ConventionFirebaseConnection(String conventionKey) {
        super("conventions/" + conventionKey);
        this.conventionKey = conventionKey;
    }

    public static ConventionFirebaseConnection init(String conventionKey) {
        return new ConventionFirebaseConnection(conventionKey);
    }

    @Override
    public ConventionFirebaseConnection setOnUpdate(Runnable onUpdate) {
        return super.setOnUpdate(() -> BelsatroWorkService.getInstance().postWork(() -> {
            new FetchData<>(BelsatroConventionData.class, "conventions/" + conventionKey).execute();
            BelsatroWorkService.runOnUiThread(onUpdate);
        }));
    }
}
