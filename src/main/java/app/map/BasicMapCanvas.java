/*
 * The raster-only canvas that the "google" map type asks for, whose backend (MapViewWrapper over
 * the Play-services map client in app/maps) stays out of the build; this canvas draws through the
 * AMap backend as MapOverlayController does, over the Google Maps road tiles (the tile setting
 * points them at the tile stand-in).
 */
package app.map;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.model.TileProvider;

import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class BasicMapCanvas extends MapOverlayController {
    public BasicMapCanvas(FrameLayout container, MapCanvasListener l, boolean visible, Bundle state) {
        super(container, l, visible, 1, state);
    }

    @Override
    protected TileProvider tileProvider(Context context) {
        return new CachedTileProvider(context, 256, 256, 20) {
            private final int server = (int) (Math.random() * 4);

            @Override
            public List<URL> getTileUrls(int x, int y, int z) throws java.net.MalformedURLException {
                return Collections.singletonList(new URL(String.format("http://mt%d.google.com/vt/lyrs=m&x=%d&y=%d&z=%d", server, x, y, z)));
            }
        };
    }
}
