/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends Overlay {
    private List<LatLng> points;
    private final List<List<LatLng>> holes = new ArrayList<>();
    private float strokeWidth;
    private int strokeColor, fillColor;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        for (BaseHoleOptions h : options.holes) holes.add(h.points);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        zIndex = options.zIndex;
    }

    /** Inside the outline and in none of the holes (even-odd ray casting in degrees). */
    public boolean contains(LatLng p) {
        if (!inside(points, p)) return false;
        for (List<LatLng> hole : holes) {
            if (inside(hole, p)) return false;
        }
        return true;
    }

    static boolean inside(List<LatLng> ring, LatLng p) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            LatLng a = ring.get(i), b = ring.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public void setHoleOptions(List<BaseHoleOptions> holes) {
        this.holes.clear();
        for (BaseHoleOptions h : holes) this.holes.add(h.points);
        changed();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        changed();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        changed();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        changed();
    }
}
