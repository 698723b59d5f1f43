/*
 * Operations on a map marker carried over Binder: position, rotation, alpha, icon, z-index, a tag
 * handle, removal and comparison. Every method declares RemoteException.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerDelegate extends IInterface {
    void remove() throws RemoteException;

    void setAlpha(final float alpha) throws RemoteException;

    void setRotation(final float rotation) throws RemoteException;

    /**
     * Icon and tag are passed as wrapper.LocationConfig handles rather than as plain values.
     */
    void setIcon(final wrapper.LocationConfig icon) throws RemoteException;

    boolean equalsDelegate(final MarkerDelegate markerDelegate) throws RemoteException;

    void setPosition(final LatLng position) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    int getZIndex() throws RemoteException;

    void setTag(final wrapper.LocationConfig tag) throws RemoteException;

    wrapper.LocationConfig getTag() throws RemoteException;
}
