/*
 * Holds a map's switches and zoom settings as plain values read through getters, linked from
 * BelsatroMapData.getControls; nothing here checks that they agree, such as zoomStart lying
 * between zoomMin and zoomMax.
 */
package com.belsatro.sdk.db.realm.model.map;

import io.realm.RealmObject;

/**
 * What a map shows and allows; startMode is "map" or "list".
 */
public class BelsatroMapControlData extends RealmObject {
    /**
     * Each flag reads false when it was never set.
     */
    private boolean mapEnabled;
    private boolean listEnabled;
    private boolean searchEnabled;
    private boolean bottomDrawer;
    private boolean isMarkerNativeNavigationLink;
    /**
     * startMode is a free string; nothing here limits it to the two listed values.
     */
    private String startMode;
    /**
     * Zoom levels are whole numbers; unset ones read as 0.
     */
    private int zoomMin;
    private int zoomMax;
    private int zoomStart;
    private boolean mapMoveEnabled;
    private boolean nativeToolbar;
    private boolean zoomEnabled;

    public BelsatroMapControlData() {
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }

    public boolean isListEnabled() {
        return listEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isBottomDrawer() {
        return bottomDrawer;
    }

    public boolean getIsMarkerNativeNavigationLink() {
        return isMarkerNativeNavigationLink;
    }

    public String getStartMode() {
        return startMode;
    }

    public int getZoomMin() {
        return zoomMin;
    }

    public int getZoomMax() {
        return zoomMax;
    }

    public int getZoomStart() {
        return zoomStart;
    }

    public boolean isMapMoveEnabled() {
        return mapMoveEnabled;
    }

    public boolean isNativeToolbar() {
        return nativeToolbar;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }
}
