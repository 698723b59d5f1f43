/*
 * Receives binder transactions for the sign-in callbacks descriptor, decodes each call's arguments
 * from the data parcel and forwards them to the matching SignInCallbacks method. Codes 3, 4, 6, 7
 * and 8 are handled and end by writing a no-exception marker into the reply; any other code
 * returns false without touching the reply.
 */
package app.signin;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Base implementation of {@link SignInCallbacks}.
 */

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3:
                // Java evaluates arguments left to right, so the connection result must precede
                // the SignInStatus in the parcel; code 7 likewise reads the Status before the
                // account.
                onConnectionResolved(ParcelHelper.createParcelable(data, com.google.android.gms.common.l_2.CREATOR),
                        ParcelHelper.createParcelable(data, SignInStatus.CREATOR));
                break;
            case 4:
                onSignOutComplete(ParcelHelper.createParcelable(data, Status.CREATOR));
                break;
            case 6:
                onRevokeComplete(ParcelHelper.createParcelable(data, Status.CREATOR));
                break;
            case 7:
                onSignInComplete(ParcelHelper.createParcelable(data, Status.CREATOR),
                        ParcelHelper.createParcelable(data, GoogleSignInAccount.CREATOR));
                break;
            case 8:
                onResolveResponse(ParcelHelper.createParcelable(data, ResolveResponse.CREATOR));
                break;
            default:
                return false;
        }

        reply.writeNoException();
        return true;
    }
}
