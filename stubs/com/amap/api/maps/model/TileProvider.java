/* Stand-in for the AMap SDK (see LatLng). */
package com.amap.api.maps.model;

import java.net.MalformedURLException;

/** Gives the map its base tiles, by x, y and zoom. */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom) throws MalformedURLException;

    int getTileWidth();

    int getTileHeight();
}
