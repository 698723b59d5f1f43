/*
 * Client proxy for a polyline, following the same pattern as the polygon proxy: the token comes
 * first, then at most one argument, under a fixed code per method. Results are read from the reply
 * before it is recycled.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolylineDelegateProxy extends RemoteProxyBase implements PolylineDelegate {
    PolylineDelegateProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final int getColor() throws RemoteException {
        // The color comes back as a single int under code 16, the same number the marker proxy
        // uses for comparison, because codes only matter within this descriptor.
        final Parcel transact = this.transact(16, this.obtainParcel());
        final int value = transact.readInt();
        transact.recycle();
        return value;
    }

    @Override
    public final boolean equalsDelegate(final PolylineDelegate polylineDelegate) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeStrongInterface(obtainParcel, polylineDelegate);
        // The other polyline goes as a strong interface reference under code 15, and the reply
        // holds one boolean.
        final Parcel transact = this.transact(15, obtainParcel);
        final boolean result = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return result;
    }

    @Override
    public final void setPoints(final List<LatLng> list) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // The points are written with writeTypedList under code 3, the same encoding the polygon
        // proxy uses, so a null list goes as size -1.
        obtainParcel.writeTypedList(list);
        this.transactOneway(3, obtainParcel);
    }

    @Override
    public final void remove() throws RemoteException {
        this.transactOneway(1, this.obtainParcel());
    }
}
