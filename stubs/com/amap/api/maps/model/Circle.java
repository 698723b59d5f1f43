/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

/** A circle of a radius in metres around its centre. */
public final class Circle extends Overlay {
    private final LatLng center;
    private final double radius;
    private int strokeColor, fillColor;

    public Circle(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public boolean contains(LatLng p) {
        double dLat = Math.toRadians(p.latitude - center.latitude);
        double dLng = Math.toRadians(p.longitude - center.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(center.latitude))
                * Math.cos(Math.toRadians(p.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a)) <= radius;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        changed();
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        changed();
    }
}
