/*
 * Rebuilds a ResolveResponse from a parcel by reading tagged fields until the read position
 * reaches the value returned by readObjectHeader, then calling the package-private three-argument
 * constructor so the parsed version and both nested results are kept, which the public
 * constructors would not do.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

/**
 * Creates {@link ResolveResponse} objects from {@link Parcel}.
 */

public final class ResolveResponseCreator implements Parcelable.Creator<ResolveResponse> {
    @Override
    public final ResolveResponse createFromParcel(Parcel in) {
        int length = ParcelReader.readObjectHeader(in);

        int version = 0;
        com.google.android.gms.common.l_2 connectionResult = null;
        com.google.android.gms.common.internal.b_2 resolveAccountResponse = null;

        // Fields may arrive in any order; an id absent from the parcel keeps its default, so a
        // missing version yields 0 and missing results stay null.
        while (in.dataPosition() < length) {
            int paramcode = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(paramcode)) {
                case 1:
                    version = ParcelReader.readSizedInt(in, paramcode);
                    break;
                case 2:
                    connectionResult = ParcelReader.readParcelable(in, paramcode, com.google.android.gms.common.l_2.CREATOR);
                    break;
                case 3:
                    resolveAccountResponse = ParcelReader.readParcelable(in, paramcode, com.google.android.gms.common.internal.b_2.CREATOR);
                    break;
                default:
                    // Unknown field ids are skipped, not rejected.
                    ParcelReader.skipField(in, paramcode);
            }
        }
        ParcelReader.checkEnd(in, length);
        return new ResolveResponse(version, connectionResult, resolveAccountResponse);
    }

    @Override
    public final ResolveResponse[] newArray(int size) {
        return new ResolveResponse[size];
    }
}
