/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

/** What the map keeps of each shape and marker: its layer order, and the map to redraw. */
public abstract class Overlay {
    /** Set by the map that adds the overlay; called on every change so that it redraws. */
    public Runnable onChange;
    public float zIndex;
    public boolean removed;

    void changed() {
        if (onChange != null) onChange.run();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public void remove() {
        removed = true;
        changed();
    }
}
