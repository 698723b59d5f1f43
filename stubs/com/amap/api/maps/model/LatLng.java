/*
 * Stand-in for the AMap SDK (com.amap.api.maps), whose renderer is native and cannot run on this
 * host: a plain Java map that keeps what is added and projects with Web Mercator.
 */
package com.amap.api.maps.model;

/** A position in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given, while the SDK clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
