/*
 * Rebuilds a CameraPosition from a parcel by reading a field-tagged object and matching field ids
 * to target, zoom, tilt and bearing.
 */
package maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraPositionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int objHeader = ParcelReader.readObjectHeader(in);
        // Fields missing from the parcel keep these initial values: a null target and zero zoom,
        // tilt and bearing.
        LatLng target = null;
        float zoom = 0.0f;
        float tilt = 0.0f;
        float bearing = 0.0f;
        // objHeader serves as the end position of the object's data: each pass reads one field
        // header until the parcel position reaches it, so fields may arrive in any order.
        while (in.dataPosition() < objHeader) {
            int fieldHeader = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(fieldHeader)) {
                case 2:
                    target = ParcelReader.readParcelable(in, fieldHeader, LatLng.CREATOR);
                    break;
                case 3:
                    zoom = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 4:
                    tilt = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 5:
                    bearing = ParcelReader.readFloat(in, fieldHeader);
                    break;
                // Ids other than 2 to 5 go to skipField, so unknown fields do not stop the read.
                default:
                    ParcelReader.skipField(in, fieldHeader);
                    break;
            }
        }
        ParcelReader.checkEnd(in, objHeader);
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CameraPosition[size];
    }
}
