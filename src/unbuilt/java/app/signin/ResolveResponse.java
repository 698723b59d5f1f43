package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;

/**
 * Parcelable result delivered to {@link SignInCallbacks#onResolveResponse}.
 */

public final class ResolveResponse extends AbstractParcelable {
    /**
     * Deserialization goes through ResolveResponseCreator, which must keep the field ids written
     * below.
     */
    public static final Parcelable.Creator<ResolveResponse> CREATOR = new ResolveResponseCreator();
    private final int statusCode;
    private final com.google.android.gms.common.l_2 connectionResult;
    private final com.google.android.gms.common.internal.b_2 resolveAccountResponse;

    /**
     * Constructs new {@link ResolveResponse} object holding a connection result with code 8.
     *
     * @param statusCode not used.
     */
    public ResolveResponse(int statusCode) {
        // The statusCode argument is ignored; the result always carries a connection result with
        // code 8, no account response, and version 1.
        this(new com.google.android.gms.common.l_2(8, null), null);
    }

    ResolveResponse(int statusCode, com.google.android.gms.common.l_2 connectionResult, com.google.android.gms.common.internal.b_2 resolveAccountResponse) {
        this.statusCode = statusCode;
        this.connectionResult = connectionResult;
        this.resolveAccountResponse = resolveAccountResponse;
    }

    /**
     * Constructs new version 1 {@link ResolveResponse} object.
     *
     * @param connectionResult the connection result.
     * @param resolveAccountResponse not used; the account response is always null.
     */
    private ResolveResponse(com.google.android.gms.common.l_2 connectionResult, com.google.android.gms.common.internal.b_2 resolveAccountResponse) {
        // The resolveAccountResponse argument is dropped, so objects built this way always have a
        // null account response.
        this(1, connectionResult, null);
    }

    public final com.google.android.gms.common.l_2 getConnectionResult() {
        return connectionResult;
    }

    public final com.google.android.gms.common.internal.b_2 getResolveAccountResponse() {
        return resolveAccountResponse;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field ids 1, 2 and 3 must match the cases in ResolveResponseCreator; changing an id
        // breaks reading on the other side.
        int token = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, statusCode);
        // Null connection result or account response is allowed here and read back as null.
        ParcelWriter.writeParcelable(dest, 2, connectionResult, flags, false);
        ParcelWriter.writeParcelable(dest, 3, resolveAccountResponse, flags, false);
        ParcelWriter.endSection(dest, token);
    }
}
