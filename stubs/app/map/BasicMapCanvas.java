/*
 * Stand-in for the raster-only canvas that the "google" map type asks for, whose backend
 * (MapViewWrapper over the Play-services map client in app/maps) stays out of the build; this
 * canvas draws through the AMap stand-in as MapOverlayController does, over the google.cn tiles.
 */
package app.map;

import android.os.Bundle;
import android.widget.FrameLayout;

public final class BasicMapCanvas extends MapOverlayController {
    public BasicMapCanvas(FrameLayout container, MapCanvasListener l, boolean visible, Bundle state) {
        super(container, l, visible, 1, state);
    }
}
