/*
 * Rebuilds a Measurement from a parcel, reading an int type, a binder and a nullable Float width
 * by field id.
 */
package maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class CapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int objHeader = ParcelReader.readObjectHeader(in);
        IBinder b = null;
        // Kept as a Float object so an absent width field stays null rather than becoming zero.
        Float widthObject = null;
        int type = 0;
        while (in.dataPosition() < objHeader) {
            int fieldHeader = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(fieldHeader)) {
                case 2:
                    type = ParcelReader.readSizedInt(in, fieldHeader);
                    break;
                case 3:
                    b = ParcelReader.readBinder(in, fieldHeader);
                    break;
                case 4:
                    widthObject = ParcelReader.readFloatObject(in, fieldHeader);
                    break;
                // Unrecognized ids are skipped so the loop keeps advancing toward the object end.
                default:
                    ParcelReader.skipField(in, fieldHeader);
                    break;
            }
        }
        ParcelReader.checkEnd(in, objHeader);
        // Arguments go in the order type, binder, width, whatever order the fields had in the
        // parcel.
        return new Measurement(type, b, widthObject);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Measurement[size];
    }
}
