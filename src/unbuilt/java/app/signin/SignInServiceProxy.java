/*
 * Sends a sign-in request across a binder by packing the payload and the callbacks object into one
 * parcel and issuing transaction 12.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelHelper;

/**
 * Represents the proxy which delegates sign-in request to the GMS.
 */

public final class SignInServiceProxy extends BaseProxy implements SignInService {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    @Override
    public final void signIn(SignInResponse request, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, request);
        // Written as a binder interface after the request, so the remote side can later call back
        // into it.
        ParcelHelper.writeStrongInterface(data, callbacks);
        transact(12, data);
    }
}
