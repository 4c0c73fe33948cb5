package com.belsatro.sdk.service.firebase;

/**
 * Live update of a map: listens on the Firebase Realtime Database path "maps/<mapKey>". The
 * server sets a new value there (a counter or a time) whenever the map's data changes; onUpdate
 * then runs on the UI thread.
 */
public class MapFirebaseConnection extends BelsatroFirebaseConnection<MapFirebaseConnection> {

    private MapFirebaseConnection(String mapKey) {
        super("maps/" + mapKey);
    }

    public static MapFirebaseConnection init(String mapKey) {
        return new MapFirebaseConnection(mapKey);
    }
}
