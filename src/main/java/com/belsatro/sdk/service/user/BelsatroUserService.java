package com.belsatro.sdk.service.user;

import com.belsatro.sdk.db.realm.model.user.BelsatroMyProfile;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.web.request.FetchData;
import com.belsatro.sdk.service.web.request.user.SignUpRequest;
import com.belsatro.sdk.util.BelsatroResultListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;

/**
 * The user (BelsatroSettings.user()): the profile kept in Realm, the sign-up token kept in the
 * preferences, and the listeners told of every profile change.
 */
public class BelsatroUserService {

    public static final String PREF_TOKEN = "belsatro_user_token";
    public static final String PREF_DEVICE_ID = "belsatro_device_id";

    private static final BelsatroUserService INSTANCE = new BelsatroUserService();

    public final List<BelsatroResultListener<BelsatroMyProfile>> listeners = new CopyOnWriteArrayList<>();

    public static BelsatroUserService getInstance() {
        return INSTANCE;
    }

    /** The token the server gave at sign-up, or null. */
    public String getToken() {
        return BelsatroSettings.preferences().loadString(PREF_TOKEN, null);
    }

    /** A random id made once per installation; the server tells devices apart by it. */
    public synchronized String getDeviceId() {
        String id = BelsatroSettings.preferences().loadString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            BelsatroSettings.preferences().storeString(PREF_DEVICE_ID, id);
        }
        return id;
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    /** The stored profile (managed by the given Realm), or null. */
    public BelsatroMyProfile getMyProfile(Realm realm) {
        return realm.where(BelsatroMyProfile.class).findFirst();
    }

    public String getFullName() {
        try (Realm realm = Realm.getDefaultInstance()) {
            BelsatroMyProfile profile = getMyProfile(realm);
            return profile == null ? null : profile.getFullName();
        }
    }

    /**
     * Stores a changed profile (a managed one is stored by the caller's transaction) and tells the
     * listeners.
     */
    public void updateMyProfile(BelsatroMyProfile profile) {
        try (Realm realm = Realm.getDefaultInstance()) {
            if (!profile.isManaged()) {
                realm.executeTransaction(r -> r.copyToRealmOrUpdate(profile));
            }
            notifyListeners(realm.copyFromRealm(profile));
        }
    }

    /**
     * Sends the stored profile to the server in the background and stores its answer. Does nothing
     * when not signed up.
     */
    public void updateProfileToServer() {
        if (!isLoggedIn()) return;
        BelsatroWorkService.getInstance().postWork(() -> {
            FetchData<BelsatroMyProfile> request = new FetchData<>(BelsatroMyProfile.class, "PUT", "profile");
            try (Realm realm = Realm.getDefaultInstance()) {
                BelsatroMyProfile profile = getMyProfile(realm);
                if (profile == null) return;
                request.body = realm.copyFromRealm(profile);
            }
            if (request.execute()) {
                notifyListeners(request.getData());
            }
        });
    }

    /**
     * Signs up with a name and an e-mail address: keeps the token, stores the profile and tells the
     * listeners. The listener gets the profile on the UI thread, or null when the sign-up failed.
     */
    public void signUp(String name, String email, BelsatroResultListener<BelsatroMyProfile> listener) {
        BelsatroWorkService.getInstance().postWork(() -> {
            SignUpRequest request = new SignUpRequest(name, email);
            BelsatroMyProfile profile = request.execute() ? request.answer.profile : null;
            if (profile != null) {
                BelsatroSettings.preferences().storeString(PREF_TOKEN, request.answer.token);
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.executeTransaction(r -> {
                        r.delete(BelsatroMyProfile.class);
                        r.copyToRealmOrUpdate(profile);
                    });
                }
                notifyListeners(profile);
            }
            if (listener != null) {
                BelsatroWorkService.runOnUiThread(() -> listener.onResult(profile));
            }
        });
    }

    public void onUserUpdate(BelsatroResultListener<BelsatroMyProfile> listener) {
        listeners.add(listener);
    }

    public void removeOnUserUpdateListener(BelsatroResultListener<BelsatroMyProfile> listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(BelsatroMyProfile profile) {
        BelsatroWorkService.runOnUiThread(() -> {
            for (BelsatroResultListener<BelsatroMyProfile> listener : listeners) {
                listener.onResult(profile);
            }
        });
    }
}
