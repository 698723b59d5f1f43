/*
 * Builds CameraUpdate objects by asking a process-wide CameraUpdateFactoryDelegate for a remote
 * update and wrapping the result. The delegate sits in a static field set by initialize, and every
 * newX method reads it through requireFactory, which fails with the message below if initialize
 * has not run. A RemoteException from the remote factory is rethrown unchecked as
 * WrappedRemoteException.
 */
package app.maps;

import android.os.RemoteException;

import app.maps.internal.CameraUpdateFactoryDelegate;
import app.maps.model.WrappedRemoteException;
import app.util.Checks;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Creates camera updates used to move the camera on the map. {@link #initialize} must be called
 * before any update is created.
 */
public final class CameraUpdateFactory {
    private static CameraUpdateFactoryDelegate factory;

    public static CameraUpdate newLatLng(LatLng latLng) {
        try {
            return new CameraUpdate(requireFactory().createLatLng(latLng));
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        try {
            return new CameraUpdate(requireFactory().createLatLngZoom(latLng, zoom));
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        try {
            return new CameraUpdate(requireFactory().createLatLngBounds(bounds, padding));
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Null is rejected, so a later call cannot clear the factory; calling again replaces it for
     * all later updates.
     */
    public static void initialize(CameraUpdateFactoryDelegate impl) {
        factory = Checks.checkNotNull(impl);
    }

    private static CameraUpdateFactoryDelegate requireFactory() {
        return Checks.requireNotNull(factory, "CameraUpdateFactory is not initialized");
    }
}
