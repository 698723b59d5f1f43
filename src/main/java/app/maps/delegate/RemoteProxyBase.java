/*
 * Client-side base for Binder proxies. It holds the remote binder and its interface descriptor,
 * and it starts every request parcel with that descriptor as the interface token. It sends each
 * request either for a reply the caller reads or for no result, and it recycles the request parcel
 * in every case.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxyBase implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxyBase(final IBinder remote, final String descriptor) {
        super();
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Every request has to start here. The token written first is what the receiving side checks
     * with enforceInterface before it reads any arguments.
     */
    protected final Parcel obtainParcel() {
        final Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // Returns the reply parcel; the caller recycles it
    protected final Parcel transact(final int code, final Parcel parcel) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, obtain, 0);
            // readException rethrows any exception the remote side wrote into the reply, so a
            // normal return means the reply holds the method's result.
            obtain.readException();
        } catch (RuntimeException ex) {
            obtain.recycle();
            throw ex;
        } finally {
            // The request parcel is recycled whatever happens, so callers must not touch it after
            // this call.
            parcel.recycle();
        }
        return obtain;
    }

    /**
     * Passes flag 0 like transact, so it blocks until the remote side replies. It then surfaces
     * any remote exception and recycles both parcels, because there is no result to return.
     */
    protected final void transactOneway(final int code, final Parcel parcel) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, obtain, 0);
            obtain.readException();
        }
        finally {
            parcel.recycle();
            obtain.recycle();
        }
    }
}
