package com.belsatro.sdk.service.web.request;

import com.belsatro.sdk.service.web.BelsatroWebRequest;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A GET whose answer is a JSON array of one model type, kept (unmanaged, not stored) in
 * {@link #getData()}.
 */
public class FetchList<T> extends BelsatroWebRequest {

    public final Class<T> type;
    public List<T> data;

    public FetchList(Class<T> type, String path) {
        super("GET", path);
        this.type = type;
    }

    @Override
    protected boolean onResponse(String answer) {
        data = GSON.fromJson(answer, TypeToken.getParameterized(List.class, type).getType());
        return data != null;
    }

    /** The list answered, or null before a successful request. */
    public List<T> getData() {
        return data;
    }
}
