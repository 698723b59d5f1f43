/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    public TileProvider tileProvider;
    public boolean memoryCacheEnabled = true;
    /** Memory cache size in kilobytes. */
    public int memCacheSize = 5 * 1024;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.tileProvider = provider;
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions memCacheSize(int kilobytes) {
        this.memCacheSize = kilobytes;
        return this;
    }
}
