package mapsupport;

/**
 * A shape or marker drawn on the map (target: a mapobjects.Marker, Polygon, Polyline or
 * Circle; type: "point", "polygon", "polyline" or "circle") with the zoom range in which it
 * is shown. A zoom limit of 0 means none of its own.
 */
public class MapOverlay {

    public final String type;
    public final Object target;
    public int zoomMin;
    public int zoomMax;

    public MapOverlay(String type, Object target) {
        this.type = type;
        this.target = target;
    }
}
