/*
 * Polyline forwards removal, point updates and equality to a PolylineDelegate and converts each
 * RemoteException into an unchecked RemoteRuntimeException.
 */
package maps.model;

import android.os.RemoteException;

import app.maps.delegate.PolylineDelegate;
import util.DelegateFactory;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Polyline {
    /**
     * Assigned once from DelegateFactory.wrap; all methods call through it.
     */
    private final PolylineDelegate delegate;

    public Polyline(PolylineDelegate delegate) {
        this.delegate = DelegateFactory.wrap(delegate);
    }

    public final void remove() {
        try {
            delegate.remove();
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Polyline)) {
            return false;
        }
        try {
            // Equality is decided by the delegate comparing itself with the other Polyline's
            // delegate, not by object identity.
            return delegate.equalsDelegate(((Polyline) obj).delegate);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            return delegate.getColor();
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    public final void setPoints(List<LatLng> points) {
        try {
            // The list goes straight to the delegate with no checks here; what a null or empty
            // list does is up to the delegate.
            delegate.setPoints(points);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }
}
