/*
 * Operations on a map polygon carried over Binder: outline points, holes, stroke and fill styling,
 * z-index, removal and comparison.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface PolygonDelegate extends IInterface {
    void remove() throws RemoteException;

    List<LatLng> getPoints() throws RemoteException;

    void setPoints(final List<LatLng> p0) throws RemoteException;

    /**
     * setHoles takes a raw List, so the element type is not checked at compile time. The proxy
     * writes it with writeList.
     */
    void setHoles(final List p0) throws RemoteException;

    void setStrokeWidth(final float p0) throws RemoteException;

    void setStrokeColor(final int p0) throws RemoteException;

    int getFillColor() throws RemoteException;

    void setFillColor(final int p0) throws RemoteException;

    void setZIndex(final float p0) throws RemoteException;

    boolean equalsDelegate(final PolygonDelegate p0) throws RemoteException;
}
