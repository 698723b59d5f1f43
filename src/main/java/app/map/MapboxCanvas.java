/*
 * The Mapbox canvas that the "h-res" map type asks for. The Mapbox SDK is not served, and
 * MapViewController (the backend written for it, of another MapCanvas version) stays out of the
 * build; this canvas draws through the AMap backend as MapOverlayController does, over Mapbox's
 * raster tiles of its style: satellite for "hi-res", streets otherwise (the tile setting points
 * them at the tile stand-in).
 */
package app.map;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.model.TileProvider;

import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class MapboxCanvas extends MapOverlayController {
    /** The map type is the style: 1 "hi-res", 2 any other. */
    public MapboxCanvas(FrameLayout container, MapCanvasListener l, boolean visible, String style, Bundle state) {
        super(container, l, visible, "hi-res".equals(style) ? 1 : 2, state);
    }

    @Override
    protected TileProvider tileProvider(Context context) {
        final String set = getMapType() == 1 ? "mapbox.satellite" : "mapbox.streets";
        return new CachedTileProvider(context, 256, 256, 20) {
            @Override
            public List<URL> getTileUrls(int x, int y, int z) throws java.net.MalformedURLException {
                return Collections.singletonList(new URL(String.format("https://api.mapbox.com/v4/%s/%d/%d/%d.png", set, z, x, y)));
            }
        };
    }
}
