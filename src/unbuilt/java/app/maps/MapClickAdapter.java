/*
 * Receives remote map clicks through MapClickStub and passes the clicked LatLng unchanged to the
 * OnMapClickListener given to GoogleMap.
 */
package app.maps;

import app.maps.internal.MapClickStub;

import com.google.android.gms.maps.model.LatLng;

final class MapClickAdapter extends MapClickStub {
    private final GoogleMap.OnMapClickListener listener;

    MapClickAdapter(GoogleMap map, GoogleMap.OnMapClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMapClick(LatLng latLng) {
        listener.onMapClick(latLng);
    }
}
