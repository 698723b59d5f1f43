/*
 * Rebuilds a SignInStatus from a parcel, reading version, status code and intent by field id until
 * the end position from readObjectHeader, skipping ids it does not know.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

/**
 * Creates {@link SignInStatus} objects from {@link Parcel}.
 */

public final class SignInStatusCreator implements Parcelable.Creator<SignInStatus> {
    @Override
    public final SignInStatus createFromParcel(Parcel in) {
        int length = ParcelReader.readObjectHeader(in);

        int version = 0;
        // A parcel lacking field 2 leaves the code at 0, which getStatus treats exactly like an
        // explicit 0.
        int statusCode = 0;
        Intent intent = null;

        while (in.dataPosition() < length) {
            int paramcode = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(paramcode)) {
                case 1:
                    version = ParcelReader.readSizedInt(in, paramcode);
                    break;
                case 2:
                    statusCode = ParcelReader.readSizedInt(in, paramcode);
                    break;
                case 3:
                    intent = ParcelReader.readParcelable(in, paramcode, Intent.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(in, paramcode);
            }
        }
        ParcelReader.checkEnd(in, length);
        // The package-private constructor keeps the parsed values; the public one would force
        // version 2, code 0 and a null intent.
        return new SignInStatus(version, statusCode, intent);
    }

    @Override
    public final SignInStatus[] newArray(int size) {
        return new SignInStatus[size];
    }
}
