package com.belsatro.sdk.db.realm;

import org.json.JSONException;
import org.json.JSONObject;

import io.realm.RealmObject;

/**
 * Free-form settings of a record, kept as the text of a JSON object.
 */
public class BelsatroCustomData extends RealmObject {
    private String json;

    public BelsatroCustomData() {
    }

    /**
     * The settings as a JSON object, or null when there are none or the text is not a JSON object.
     */
    public JSONObject getJSON() {
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
