package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;
import token.ParcelToken;

/**
 * Payload passed to {@link SignInService#signIn}.
 */

public final class SignInResponse extends AbstractParcelable {
    /**
     * Reading is done by SignInResponseCreator, which expects field ids 1 and 2 as written below.
     */
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    private final int versionCode;
    private final ParcelToken response;

    /**
     * Constructs new {@link SignInResponse} object from version code and ParcelToken response.
     *
     * @param versionCode version code.
     * @param response response data.
     */
    SignInResponse(int versionCode, ParcelToken response) {
        this.versionCode = versionCode;
        this.response = response;
    }

    /**
     * Constructs new version 1 {@link SignInResponse} object from ParcelToken response.
     *
     * @param response response data.
     */
    public SignInResponse(ParcelToken response) {
        // Objects created by callers are always version 1.
        this(1, response);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header and endSection bracket the fields so readers can skip unknown ones and find
        // the end.
        int token = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, versionCode);
        // A null response is permitted and reads back as null.
        ParcelWriter.writeParcelable(dest, 2, response, flags, false);
        ParcelWriter.endSection(dest, token);
    }
}
