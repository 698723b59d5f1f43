/*
 * Passes my-location changes from the remote map to OnMyLocationChangeListener. The location
 * arrives as a RemoteObject and is unwrapped and cast to Location, so anything else makes the cast
 * throw ClassCastException.
 */
package app.maps;

import android.location.Location;

import app.maps.internal.MyLocationChangeStub;
import app.remote.RemoteObject;
import app.remote.RemoteObjectWrapper;

final class MyLocationChangeAdapter extends MyLocationChangeStub {
    private final GoogleMap.OnMyLocationChangeListener listener;

    MyLocationChangeAdapter(GoogleMap map, GoogleMap.OnMyLocationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMyLocationChange(RemoteObject location) {
        listener.onMyLocationChange((Location) RemoteObjectWrapper.unwrap(location));
    }
}
