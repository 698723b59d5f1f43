/*
 * Server side of a binder interface, registered under the given descriptor. Codes above
 * LAST_CALL_TRANSACTION (16777215) go to Binder's own handling first. Lower codes must carry the
 * matching interface token, which enforceInterface checks. handleCustomTransact, which subclasses
 * override, gets any call left unhandled.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String desc) {
        attachInterface(this, desc);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean handleCustomTransact(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handled || handleCustomTransact(code, data, reply, flags);
    }
}
