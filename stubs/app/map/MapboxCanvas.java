/*
 * Stand-in for the Mapbox-rendered canvas that the "h-res" map type asks for. The Mapbox SDK is
 * not served, and MapViewController (the backend written for it, of another MapCanvas version)
 * stays out of the build; this canvas draws through the AMap stand-in as MapOverlayController
 * does, over the satellite tiles of the google.cn provider, whatever the style.
 */
package app.map;

import android.os.Bundle;
import android.widget.FrameLayout;

public final class MapboxCanvas extends MapOverlayController {
    public MapboxCanvas(FrameLayout container, MapCanvasListener l, boolean visible, String style, Bundle state) {
        super(container, l, visible, 1, state);
    }
}
