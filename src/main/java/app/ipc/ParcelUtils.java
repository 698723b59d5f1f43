/*
 * Static Parcel helpers. Booleans are written as int 1 or 0, interfaces as their binder or null,
 * and typed objects are read behind an int marker where 0 means null.
 */
package app.ipc;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {

    static {
        ParcelUtils.class.getClassLoader();
    }

    private ParcelUtils() {
    }

    public static void writeBoolean(Parcel dest, boolean val) {
        dest.writeInt(val ? 1 : 0);
    }

    public static void writeStrongInterface(Parcel dest, IInterface value) {
        dest.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static <T extends Parcelable> T readTypedObject(Parcel source, Parcelable.Creator<T> c) {
        return source.readInt() == 0 ? null : c.createFromParcel(source);
    }
}
