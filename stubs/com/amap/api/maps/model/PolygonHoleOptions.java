/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

public final class PolygonHoleOptions extends BaseHoleOptions {
    public PolygonHoleOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }
}
