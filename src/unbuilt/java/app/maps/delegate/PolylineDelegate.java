/*
 * Operations on a map polyline carried over Binder: replacing its points, reading its color,
 * removing it and comparing it with another polyline delegate.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface PolylineDelegate extends IInterface {
    void remove() throws RemoteException;

    void setPoints(final List<LatLng> p0) throws RemoteException;

    boolean equalsDelegate(final PolylineDelegate p0) throws RemoteException;

    int getColor() throws RemoteException;
}
