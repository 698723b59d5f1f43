/*
 * Client proxy for the bitmap descriptor factory. Each method writes its single argument after the
 * interface token and makes a blocking call. It then wraps the one strong binder in the reply as a
 * wrapper.LocationConfig.
 */
package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BitmapDescriptorFactoryDelegateProxy extends RemoteProxyBase implements BitmapDescriptorFactoryDelegate {
    BitmapDescriptorFactoryDelegateProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final wrapper.LocationConfig fromBitmap(final Bitmap bitmap) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeParcelable(obtainParcel, bitmap);
        // Code 6 selects the bitmap method on the remote side, and code 1 selects the resource
        // method. A wrong code would run a different remote method.
        final Parcel transact = this.transact(6, obtainParcel);
        // The binder is read before recycle because a recycled reply can be handed out again by
        // any later Parcel.obtain.
        final wrapper.LocationConfig descriptor = wrapper.LocationConfig.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return descriptor;
    }

    @Override
    public final wrapper.LocationConfig fromResource(final int value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // The resource id travels as a single int, so the request is just the token followed by
        // that int.
        obtainParcel.writeInt(value);
        final Parcel transact = this.transact(1, obtainParcel);
        final wrapper.LocationConfig descriptor = wrapper.LocationConfig.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return descriptor;
    }
}
