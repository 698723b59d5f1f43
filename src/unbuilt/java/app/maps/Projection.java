package app.maps;

import android.graphics.Point;
import android.os.RemoteException;

import app.maps.internal.ProjectionDelegate;
import app.maps.model.WrappedRemoteException;
import app.remote.RemoteObject;
import app.remote.RemoteObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between points on the screen and geographic coordinates (latitude/longitude).
 */
public final class Projection {
    /**
     * All conversions go through this remote delegate, so each call may fail with a
     * RemoteException.
     */
    private final ProjectionDelegate delegate;

    Projection(ProjectionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the geographic location that corresponds to a screen location.
     *
     * @param screenLocation A Point on the screen.
     *
     * @return The LatLng corresponding to the passed screen location.
     *
     * @throws WrappedRemoteException
     */
    public final LatLng fromScreenLocation(Point screenLocation) {
        try {
            // The point is wrapped for the remote call; the LatLng result comes back unwrapped.
            return delegate.fromScreenPoint(RemoteObjectWrapper.wrap(screenLocation));
        } catch (RemoteException e) {
            // RemoteException is checked, so it is rethrown unchecked to keep the public signature
            // free of it.
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Returns the screen point that corresponds to a geographic location.
     *
     * @param location The LatLng on the surface of the Earth.
     *
     * @return A Point on the screen.
     *
     * @throws WrappedRemoteException
     */
    public final Point toScreenLocation(LatLng location) {
        try {
            // Unlike fromScreenLocation, here the LatLng goes out plain and the Point comes back
            // wrapped.
            RemoteObject remoteObj = delegate.toScreenPoint(location);
            // The cast assumes the remote side wrapped a Point; anything else fails here with
            // ClassCastException.
            return (Point) RemoteObjectWrapper.unwrap(remoteObj);
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }
}
