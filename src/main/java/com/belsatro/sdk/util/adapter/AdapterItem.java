package com.belsatro.sdk.util.adapter;

import android.view.View;

/**
 * One row of an AdvancedAbstractAdapter: a data row (type 0) with its key, a header view, or the
 * loading row.
 */
public final class AdapterItem {

    public static final int TYPE_DATA = 0;
    public static final int TYPE_HEADER = -41;
    public static final int TYPE_LOADING = -42;

    private static long nextId = 1;

    final int typeID;
    final String key;
    Object data;
    final View view;
    final long itemId;

    AdapterItem(int typeID, String key, Object data, View view) {
        this.typeID = typeID;
        this.key = key;
        this.data = data;
        this.view = view;
        synchronized (AdapterItem.class) {
            this.itemId = nextId++;
        }
    }

    public int getTypeID() {
        return typeID;
    }
}
