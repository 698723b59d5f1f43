/*
 * Client proxy for a polygon, built like the marker proxy. Setters append one argument to the
 * token and send it with transactOneway. Getters read a single value from the reply before
 * recycling it. Codes are looked up under this proxy's own descriptor, so code 4 here and code 4
 * in the marker proxy name unrelated methods.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonDelegateProxy extends RemoteProxyBase implements PolygonDelegate {
    PolygonDelegateProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IPolygonDelegate");
    }

    @Override
    public final int getFillColor() throws RemoteException {
        final Parcel transact = this.transact(20, this.obtainParcel());
        final int value = transact.readInt();
        transact.recycle();
        return value;
    }

    @Override
    public final List<LatLng> getPoints() throws RemoteException {
        final Parcel transact = this.transact(4, this.obtainParcel());
        // createTypedArrayList reads a count and then that many LatLng values through the CREATOR.
        // A count of -1 yields null instead of an empty list.
        final ArrayList<LatLng> typedArrayList = transact.createTypedArrayList(LatLng.CREATOR);
        transact.recycle();
        return typedArrayList;
    }

    @Override
    public final void setPoints(final List<LatLng> list) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // writeTypedList writes the size and then each LatLng's fields without class names, and it
        // writes a null list as size -1. The remote side must therefore read the list as LatLng.
        obtainParcel.writeTypedList(list);
        this.transactOneway(3, obtainParcel);
    }

    @Override
    public final void setHoles(final List list) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // writeList tags each element with its type, so the raw list's elements need not share one
        // class, at the cost of a larger parcel; code 5.
        obtainParcel.writeList(list);
        this.transactOneway(5, obtainParcel);
    }

    @Override
    public final void setFillColor(final int value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // The color travels as one int. Fill uses code 11 and stroke uses code 9, so swapping the
        // codes would restyle the wrong part.
        obtainParcel.writeInt(value);
        this.transactOneway(11, obtainParcel);
    }

    @Override
    public final void setStrokeColor(final int value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        obtainParcel.writeInt(value);
        this.transactOneway(9, obtainParcel);
    }

    @Override
    public final void setStrokeWidth(final float value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // Stroke width (code 7) and z-index (code 13) each travel as one float.
        obtainParcel.writeFloat(value);
        this.transactOneway(7, obtainParcel);
    }

    @Override
    public final void setZIndex(final float value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        obtainParcel.writeFloat(value);
        this.transactOneway(13, obtainParcel);
    }

    @Override
    public final boolean equalsDelegate(final PolygonDelegate polygonDelegate) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeStrongInterface(obtainParcel, polygonDelegate);
        // The other polygon goes as a strong interface reference under code 19, and the reply
        // holds one boolean.
        final Parcel transact = this.transact(19, obtainParcel);
        final boolean result = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return result;
    }

    @Override
    public final void remove() throws RemoteException {
        // Code 1 carries only the token.
        this.transactOneway(1, this.obtainParcel());
    }
}
