/*
 * Rebuilds a SignInResponse from a parcel: field 1 sets the version and field 2 the nested
 * ParcelToken, unknown ids are skipped, and reading stops at the position returned by
 * readObjectHeader before checkEnd is called with it.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;
import token.ParcelToken;

/**
 * Creates {@link SignInResponse} objects from {@link Parcel}.
 */

public final class SignInResponseCreator implements Parcelable.Creator<SignInResponse> {
    @Override
    public final SignInResponse createFromParcel(Parcel parcel) {
        int endPos = ParcelReader.readObjectHeader(parcel);

        int version = 0;
        ParcelToken response = null;

        while (parcel.dataPosition() < endPos) {
            int code = ParcelReader.readInt(parcel);
            switch (ParcelReader.getFieldId(code)) {
                // @1 int versionCode;
                case 1:
                    version = ParcelReader.readSizedInt(parcel, code);
                    break;
                // @2 ParcelToken response;
                case 2:
                    response = ParcelReader.readParcelable(parcel, code, ParcelToken.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, code);
            }
        }
        ParcelReader.checkEnd(parcel, endPos);
        // The package-private constructor is used so a parcel without field 1 gives version 0
        // rather than the 1 the public constructor sets, and a missing token stays null.
        return new SignInResponse(version, response);
    }

    @Override
    public final SignInResponse[] newArray(int size) {
        return new SignInResponse[size];
    }
}
