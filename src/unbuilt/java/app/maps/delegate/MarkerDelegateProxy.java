/*
 * Client proxy for a marker. Setters append one argument to the interface token and send it with
 * transactOneway. Getters send only the token with transact and read a single value from the reply
 * before recycling it. Each method uses a fixed transaction code, which must match the remote
 * marker's table, or a different remote method would run.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends RemoteProxyBase implements MarkerDelegate {
    MarkerDelegateProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final boolean equalsDelegate(final MarkerDelegate markerDelegate) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        // The other marker is sent as a strong interface reference under code 16, and the reply
        // carries one boolean.
        ParcelHelper.writeStrongInterface(obtainParcel, markerDelegate);
        final Parcel transact = this.transact(16, obtainParcel);
        final boolean result = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return result;
    }

    @Override
    public final void setPosition(final LatLng latLng) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeParcelable(obtainParcel, latLng);
        // The position is written as a parcelable under code 3, and getPosition reads it back
        // under code 4.
        this.transactOneway(3, obtainParcel);
    }

    @Override
    public final void setRotation(final float value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        obtainParcel.writeFloat(value);
        // Rotation (code 27) and alpha (code 22) each travel as one float.
        this.transactOneway(27, obtainParcel);
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        // No arguments, so the request parcel holds only the interface token.
        final Parcel transact = this.transact(4, this.obtainParcel());
        // The LatLng is rebuilt from the reply through LatLng.CREATOR, and this must happen before
        // the reply is recycled.
        final LatLng latLng = ParcelHelper.createParcelable(transact, LatLng.CREATOR);
        transact.recycle();
        return latLng;
    }

    @Override
    public final int getZIndex() throws RemoteException {
        final Parcel transact = this.transact(17, this.obtainParcel());
        final int value = transact.readInt();
        transact.recycle();
        return value;
    }

    @Override
    public final void setAlpha(final float value) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        obtainParcel.writeFloat(value);
        this.transactOneway(22, obtainParcel);
    }

    @Override
    public final void setIcon(final wrapper.LocationConfig locationConfig) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeStrongInterface(obtainParcel, locationConfig);
        // Icon and tag both send a wrapper.LocationConfig reference. Only the code, 18 versus 29,
        // tells the remote side which one to set.
        this.transactOneway(18, obtainParcel);
    }

    @Override
    public final void setTag(final wrapper.LocationConfig locationConfig) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeStrongInterface(obtainParcel, locationConfig);
        this.transactOneway(29, obtainParcel);
    }

    @Override
    public final wrapper.LocationConfig getTag() throws RemoteException {
        final Parcel transact = this.transact(30, this.obtainParcel());
        // The reply's strong binder is turned back into a handle through
        // wrapper.LocationConfig.Stub.asInterface under code 30.
        final wrapper.LocationConfig tag = wrapper.LocationConfig.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return tag;
    }

    @Override
    public final void remove() throws RemoteException {
        // Code 1 with only the token; the remote side returns no data.
        this.transactOneway(1, this.obtainParcel());
    }
}
