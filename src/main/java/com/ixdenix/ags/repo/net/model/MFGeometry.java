/*
 * One geometry entry with an id, a latitude and longitude, and an int property code; MFFeature
 * holds a list of these.
 */
package com.ixdenix.ags.repo.net.model;

public final class MFGeometry {
    private final int id;
    private final double lat;
    private final double lng;
    /**
     * The only mutable field, changed through setProperty, so an entry shared between lists is
     * altered for every holder.
     */
    private int property;

    public MFGeometry(int id, int property, double lat, double lng) {
        this.id = id;
        this.property = property;
        this.lat = lat;
        this.lng = lng;
    }

    public final int getId() {
        return this.id;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }

    public final int getProperty() {
        return this.property;
    }

    public final void setProperty(int property) {
        this.property = property;
    }
}
