/*
 * Server-side base for Binder objects. The constructor registers the object as its own local
 * interface. onTransact passes system codes to Binder, checks the interface token on every user
 * call, then hands the call to dispatchTransaction.
 */
package app.maps.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStubBase extends Binder implements IInterface {
    protected RemoteStubBase(final String s) {
        // attachInterface lets queryLocalInterface hand back this object to callers in the same
        // process, so they can skip a proxy.
        this.attachInterface(this, s);
    }

    // Subclasses that serve incoming calls override this
    protected boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean handled;
        // Codes above the last user call code are system transactions handled by Binder itself
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // enforceInterface reads the token that the proxy's obtainParcel wrote and throws
            // SecurityException if it does not match. This leaves data positioned at the first
            // argument.
            data.enforceInterface(this.getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        // Both a system code that Binder did not handle and every user code end up here.
        return this.dispatchTransaction(code, data, reply, flags);
    }
}
