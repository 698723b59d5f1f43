/*
 * Decodes MarkerOptions from a parcel by reading field headers up to the object's end and storing
 * each known id, 2 to 15, in a local. All locals then go to the package-private MarkerOptions
 * constructor. Ids absent from the parcel keep the starting values set here, and unknown ids are
 * skipped.
 */
package maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int objHeader = ParcelReader.readObjectHeader(in);
        LatLng position = null;
        String title = null;
        String snippet = null;
        // The icon is read as a raw binder; MarkerOptions turns it back into a BitmapDescriptor,
        // and a null binder leaves no icon.
        IBinder b = null;
        // These starting values apply only when the parcel omits a field;
        // MarkerOptions.writeToParcel writes every id from 2 to 15.
        float anchorU = 0.0f;
        float anchorV = 0.0f;
        boolean draggable = false;
        boolean visible = false;
        boolean flat = false;
        float rotation = 0.0f;
        float infoWindowAnchorU = 0.5f;
        float zIndex = 0.0f;
        float alpha = 1.0f;
        float infoWindowAnchorV = 0.0f;
        // Each pass reads one field header and dispatches on its id, so field order in the parcel
        // does not matter, and a repeated id overwrites the earlier value.
        while (in.dataPosition() < objHeader) {
            int fieldHeader = ParcelReader.readInt(in);
            switch (ParcelReader.getFieldId(fieldHeader)) {
                case 2:
                    position = ParcelReader.readParcelable(in, fieldHeader, LatLng.CREATOR);
                    break;
                case 3:
                    title = ParcelReader.readString(in, fieldHeader);
                    break;
                case 4:
                    snippet = ParcelReader.readString(in, fieldHeader);
                    break;
                case 5:
                    b = ParcelReader.readBinder(in, fieldHeader);
                    break;
                case 6:
                    anchorU = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 7:
                    anchorV = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 8:
                    draggable = ParcelReader.readBoolean(in, fieldHeader);
                    break;
                case 9:
                    visible = ParcelReader.readBoolean(in, fieldHeader);
                    break;
                case 10:
                    flat = ParcelReader.readBoolean(in, fieldHeader);
                    break;
                case 11:
                    rotation = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 12:
                    infoWindowAnchorU = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 13:
                    zIndex = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 14:
                    alpha = ParcelReader.readFloat(in, fieldHeader);
                    break;
                case 15:
                    infoWindowAnchorV = ParcelReader.readFloat(in, fieldHeader);
                    break;
                default:
                    // Skipping unknown ids keeps the loop advancing toward objHeader.
                    ParcelReader.skipField(in, fieldHeader);
                    break;
            }
        }
        // checkEnd gets the same objHeader that bounded the loop.
        ParcelReader.checkEnd(in, objHeader);
        // Arguments follow the constructor's order, which matches ids 2 through 15.
        return new MarkerOptions(position, title, snippet, b, anchorU,
                anchorV,
                draggable, visible, flat, rotation, infoWindowAnchorU, zIndex, alpha,
                infoWindowAnchorV);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MarkerOptions[size];
    }
}
