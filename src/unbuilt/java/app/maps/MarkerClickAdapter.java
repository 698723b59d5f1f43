/*
 * Passes remote marker clicks to OnMarkerClickListener, wrapping each MarkerDelegate in a new
 * Marker and returning the listener's consumed flag to the remote caller.
 */
package app.maps;

import app.maps.delegate.MarkerDelegate;
import app.maps.internal.MarkerClickStub;
import app.maps.model.Marker;

final class MarkerClickAdapter extends MarkerClickStub {
    private final GoogleMap.OnMarkerClickListener listener;

    MarkerClickAdapter(GoogleMap map, GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean handleMarkerClick(MarkerDelegate markerDelegate) {
        return listener.onMarkerClick(new Marker(markerDelegate));
    }
}
