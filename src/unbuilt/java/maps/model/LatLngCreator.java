/*
 * Rebuilds a LatLng from a parcel, reading latitude from field 2 and longitude from field 3 as
 * doubles.
 */
package maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.maps.model.LatLng;

public final class LatLngCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int objHeader = ParcelReader.readObjectHeader(in);
        // Absent fields default to 0.0, so an object with neither field yields the point (0, 0).
        double lat = 0.0d;
        double lng = 0.0d;
        while (in.dataPosition() < objHeader) {
            int fieldHeader = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(fieldHeader)) {
                case 2:
                    lat = ParcelReader.readDouble(in, fieldHeader);
                    break;
                case 3:
                    lng = ParcelReader.readDouble(in, fieldHeader);
                    break;
                // Other ids are skipped, so extra fields in the parcel do not break decoding.
                default:
                    ParcelReader.skipField(in, fieldHeader);
                    break;
            }
        }
        ParcelReader.checkEnd(in, objHeader);
        return new LatLng(lat, lng);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LatLng[size];
    }
}
