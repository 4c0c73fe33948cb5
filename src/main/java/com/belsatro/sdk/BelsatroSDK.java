package com.belsatro.sdk;

import com.belsatro.sdk.db.realm.model.app.BelsatroAppData;
import com.belsatro.sdk.db.realm.model.article.BelsatroArticleData;
import com.belsatro.sdk.db.realm.model.map.BelsatroMapData;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.db.realm.model.user.BelsatroMyProfile;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.user.BelsatroUserService;
import com.belsatro.sdk.service.web.request.FetchData;
import com.belsatro.sdk.service.web.request.map.FetchMapMarkers;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Entry point to the backend's data. Each loader delivers what Realm holds, then fetches from the
 * server, stores the answer and delivers it again, so onData may fire twice; null is delivered
 * once when neither has it. Deliveries come on the UI thread.
 */
public final class BelsatroSDK {

    private BelsatroSDK() {
    }

    /** The app data of the app key (string resource belsatro_app_key): screens and navigation. */
    public static Loader<BelsatroAppData> getAppData() {
        String appKey = BelsatroSettings.getString(R.string.belsatro_app_key);
        return new Loader<>(realm -> BelsatroAppData.getAppData(realm, appKey),
                () -> new FetchData<>(BelsatroAppData.class, "apps/" + appKey));
    }

    /** The map; its markers, every page, come with it in place of the map's stored markers. */
    public static Loader<BelsatroMapData> getMap(String mapKey) {
        return new Loader<>(realm -> realm.where(BelsatroMapData.class).equalTo("key", mapKey).findFirst(),
                () -> new FetchData<BelsatroMapData>(BelsatroMapData.class, "maps/" + mapKey) {
                    @Override
                    protected boolean onResponse(String answer) {
                        if (!super.onResponse(answer)) return false;
                        String pageKey = null;
                        do {
                            FetchMapMarkers request = new FetchMapMarkers(mapKey, pageKey);
                            if (!request.execute()) break;
                            pageKey = request.getNextPageKey();
                        } while (!CTextUtils.isEmpty(pageKey));
                        return true;
                    }
                });
    }

    public static Loader<BelsatroArticleData> getArticle(String articleKey) {
        return new Loader<>(realm -> realm.where(BelsatroArticleData.class).equalTo("key", articleKey).findFirst(),
                () -> new FetchData<>(BelsatroArticleData.class, "articles/" + articleKey));
    }

    /** The signed-up user's profile; without a sign-up only what Realm holds (or null). */
    public static Loader<BelsatroMyProfile> getMyProfile() {
        BelsatroUserService user = BelsatroUserService.getInstance();
        return new Loader<>(user::getMyProfile,
                () -> user.isLoggedIn() ? new FetchData<>(BelsatroMyProfile.class, "profile") : null);
    }

    public static ShopService shop() {
        return new ShopService();
    }

    /**
     * Loads one model object: Realm first, then the server.
     */
    public static final class Loader<T extends RealmModel> {

        /** Makes the request when the load starts; it may answer null for "nothing to fetch". */
        public interface RequestFactory<T extends RealmModel> {
            FetchData<T> create();
        }

        private final Function<Realm, T> reader;
        private final RequestFactory<T> requestFactory;
        private final List<BelsatroResultListener<T>> listeners = new ArrayList<>();

        public Loader(Function<Realm, T> reader, RequestFactory<T> requestFactory) {
            this.reader = reader;
            this.requestFactory = requestFactory;
        }

        public Loader<T> onData(BelsatroResultListener<T> listener) {
            listeners.add(listener);
            return this;
        }

        public void load() {
            BelsatroWorkService.getInstance().postWork(() -> {
                T stored = read();
                if (stored != null) deliver(stored);
                FetchData<T> request = requestFactory.create();
                if (request != null && request.execute()) {
                    deliver(read());
                } else if (stored == null) {
                    deliver(null);
                }
            });
        }

        /** An unmanaged copy of the stored object, or null. */
        private T read() {
            try (Realm realm = Realm.getDefaultInstance()) {
                T stored = reader.apply(realm);
                return stored == null ? null : realm.copyFromRealm(stored);
            }
        }

        private void deliver(T data) {
            BelsatroWorkService.runOnUiThread(() -> {
                for (BelsatroResultListener<T> listener : listeners) {
                    listener.onResult(data);
                }
            });
        }
    }

    /** The shop's data by shop key. */
    public static final class ShopService {

        public DataRequest getShopData(String shopKey) {
            return new DataRequest(shopKey);
        }
    }

    /** Called with the loaded data (the caller casts it to its type). */
    public interface DataListener {
        void onData(Object data);
    }

    /** Called when a load fails, with the HTTP status (-3333 without an answer) and a message. */
    public interface ErrorListener {
        void onError(int code, String message);
    }

    /**
     * A load with separate data and error callbacks.
     */
    public static final class DataRequest {

        public final String key;
        public DataListener dataListener;
        public ErrorListener errorListener;

        public DataRequest(String key) {
            this.key = key;
        }

        public DataRequest onData(DataListener listener) {
            this.dataListener = listener;
            return this;
        }

        public DataRequest onError(ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        /** Fetches the shop (GET shops/{key}) and stores it; onData gets the BelsatroShopData. */
        public void load() {
            FetchData<BelsatroShopData> request = new FetchData<>(BelsatroShopData.class, "shops/" + key);
            request.onAfterRequestListener = success -> {
                if (success && dataListener != null) dataListener.onData(request.getData());
                if (!success && errorListener != null) errorListener.onError(request.responseCode, "shop " + key + " not loaded");
            };
            request.runRequest();
        }
    }
}
