package com.belsatro.sdk.service.web.request;

import com.belsatro.sdk.service.web.BelsatroWebRequest;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * A request whose answer is one model object: it is stored in Realm (by primary key) and kept as
 * an unmanaged copy in {@link #getData()}.
 */
public class FetchData<T extends RealmModel> extends BelsatroWebRequest {

    public final Class<T> type;
    public T data;

    public FetchData(Class<T> type, String method, String path) {
        super(method, path);
        this.type = type;
    }

    public FetchData(Class<T> type, String path) {
        this(type, "GET", path);
    }

    @Override
    protected boolean onResponse(String answer) {
        T parsed = GSON.fromJson(answer, type);
        if (parsed == null) return false;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(parsed));
        }
        data = parsed;
        return true;
    }

    /** The stored object, or null before a successful request. */
    public T getData() {
        return data;
    }
}
