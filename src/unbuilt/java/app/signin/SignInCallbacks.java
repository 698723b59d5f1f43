/*
 * Declares the five callbacks of the sign-in flow; SignInCallbacksStub decodes incoming
 * transactions and routes each known code to one of them.
 */
package app.signin;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Represents the callbacks for the sign-in flow.
 */

public interface SignInCallbacks extends IInterface {
    void onSignInComplete(Status signInStatus, GoogleSignInAccount account);
    void onRevokeComplete(Status revokeStatus);
    void onSignOutComplete(Status signOutStatus);
    /**
     * Reached through transaction code 3, which reads the connection result before the status.
     */
    void onConnectionResolved(com.google.android.gms.common.l_2 connectionResult, SignInStatus response);
    void onResolveResponse(ResolveResponse response);
}
