/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    final List<BaseHoleOptions> holes = new ArrayList<>();
    float strokeWidth = 10f, zIndex;
    int strokeColor = 0xff000000, fillColor = 0xff000000;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolygonOptions addHoles(Iterable<BaseHoleOptions> holes) {
        for (BaseHoleOptions h : holes) this.holes.add(h);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
