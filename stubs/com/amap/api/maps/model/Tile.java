/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

/** One tile image, as encoded bytes. */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public static Tile obtain(int width, int height, byte[] data) {
        return new Tile(width, height, data);
    }
}
