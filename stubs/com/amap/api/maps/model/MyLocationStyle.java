/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public long interval = 1000L;
    public int myLocationType;

    public MyLocationStyle interval(long millis) {
        this.interval = millis;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
