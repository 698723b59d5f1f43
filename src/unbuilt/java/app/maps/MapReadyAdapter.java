/*
 * Turns the remote map-ready event into a user callback by wrapping each GoogleMapDelegate it
 * receives in a new GoogleMap before calling onMapReady.
 */
package app.maps;

import app.maps.internal.GoogleMapDelegate;
import app.maps.internal.MapReadyStub;

final class MapReadyAdapter extends MapReadyStub {
    private final OnMapReadyCallback listener;

    MapReadyAdapter(MapView.MapLifecycleDelegate owner, OnMapReadyCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMapReady(GoogleMapDelegate delegate) {
        listener.onMapReady(new GoogleMap(delegate));
    }
}
