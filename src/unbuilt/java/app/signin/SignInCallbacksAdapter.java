/*
 * Gives every callback an empty body and marks all but onResolveResponse final, so a subclass can
 * react only to resolve responses while the other four incoming calls are accepted and ignored.
 */
package app.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Empty implementation of {@link SignInCallbacks}.
 */

public class SignInCallbacksAdapter extends SignInCallbacksStub {
    @Override
    public final void onSignInComplete(Status status, GoogleSignInAccount account) {}

    @Override
    public final void onRevokeComplete(Status status) {}

    @Override
    public final void onSignOutComplete(Status status) {}

    @Override
    public final void onConnectionResolved(com.google.android.gms.common.l_2 status, SignInStatus response) {}

    // Subclasses override this to handle the response.
    @Override
    public void onResolveResponse(ResolveResponse response) {}
}
