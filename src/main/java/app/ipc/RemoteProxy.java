/*
 * Client side of a binder interface. createRequestParcel starts a request with the interface
 * token. transact then sends it synchronously, always recycles the request, and returns the reply
 * after rethrowing any exception the remote side wrote. The caller owns the returned reply and
 * must recycle it.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder remote;

    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        remote = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final Parcel transact(int method, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(method, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException ex) {
            reply.recycle();
            throw ex;
        } finally {
            parcel.recycle();
        }
    }
}
