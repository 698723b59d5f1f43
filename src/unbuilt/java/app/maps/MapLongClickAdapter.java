/*
 * Receives remote long clicks through MapLongClickStub and passes the pressed LatLng unchanged to
 * the OnMapLongClickListener registered on GoogleMap.
 */
package app.maps;

import app.maps.internal.MapLongClickStub;

import com.google.android.gms.maps.model.LatLng;

final class MapLongClickAdapter extends MapLongClickStub {
    private final GoogleMap.OnMapLongClickListener listener;

    MapLongClickAdapter(GoogleMap map, GoogleMap.OnMapLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMapLongClick(LatLng latLng) {
        listener.onMapLongClick(latLng);
    }
}
