/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    public final float width;
    public final int color;
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }
}
