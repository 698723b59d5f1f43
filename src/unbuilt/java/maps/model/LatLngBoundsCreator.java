/*
 * Rebuilds a LatLngBounds from a parcel whose field 2 holds the southwest corner and field 3 the
 * northeast corner, each decoded with LatLng.CREATOR.
 */
package maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class LatLngBoundsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int objHeader = ParcelReader.readObjectHeader(in);
        LatLng southwest = null;
        LatLng northeast = null;
        // Reading stops when the parcel position reaches objHeader; each pass dispatches on the
        // id, so the two corners can come in either order.
        while (in.dataPosition() < objHeader) {
            int fieldHeader = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(fieldHeader)) {
                case 2:
                    southwest = ParcelReader.readParcelable(in, fieldHeader, LatLng.CREATOR);
                    break;
                case 3:
                    northeast = ParcelReader.readParcelable(in, fieldHeader, LatLng.CREATOR);
                    break;
                // Other ids are skipped.
                default:
                    ParcelReader.skipField(in, fieldHeader);
                    break;
            }
        }
        ParcelReader.checkEnd(in, objHeader);
        // A corner absent from the parcel is passed here as null.
        return new LatLngBounds(southwest, northeast);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LatLngBounds[size];
    }
}
