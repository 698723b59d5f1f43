package app.signin;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Represents the sign-in service interface.
 */

public interface SignInService extends IInterface {
    /**
     * Makes sign-in request.
     *
     * @param request the request payload.
     * @param callbacks the callbacks object for the sign-in flow.
     */
    void signIn(SignInResponse request, SignInCallbacks callbacks) throws RemoteException;
}
