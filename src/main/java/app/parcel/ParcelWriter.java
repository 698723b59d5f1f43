/*
 * Writes the tagged-field layout that ParcelReader parses: each field begins with an int whose low
 * 16 bits are the field id and whose high 16 bits hold the payload size, or 0xffff with the size
 * in the next int. Fixed-width values go through writeFieldHeader with a known size.
 * Variable-length values go through beginSection, which writes an extended header and a zero
 * placeholder, then the payload, then writeSectionSize, which back-patches the placeholder. A
 * whole object is framed the same way, with beginObjectHeader returning the position that
 * endSection later needs. A null value writes a zero-size header only when the writeNull flag is
 * set, otherwise nothing.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    /**
     * Always uses the extended form because the payload length is not known yet; returns the
     * position just past the placeholder, which writeSectionSize needs.
     */
    private static int beginSection(Parcel parcel, int header) {
        parcel.writeInt(header | 0xffff0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void writeFieldHeader(Parcel parcel, int id, int size) {
        // Non standard so write size
        if (size >= 0xffff) {
            parcel.writeInt(id | 0xffff0000);
            parcel.writeInt(size);
        } else {
            // Short standard so embed size in header.
            parcel.writeInt(id | (size << 16));
        }
    }

    /**
     * Example: header at 100, placeholder at 104, start 108; after 12 payload bytes pos is 120, so
     * 12 is written at 104 and the position returns to 120.
     */
    private static void writeSectionSize(Parcel parcel, int start) {
        final int pos = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(pos - start);
        parcel.setDataPosition(pos);
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int header, T[] array, int flags, boolean writeNulls) {
        if (array == null) {
            if (writeNulls) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        // Writes a count, then for each element either 0 for null or a length-prefixed element via
        // writeSizedParcelable; the section length is patched last.
        final int pos = beginSection(parcel, header);
        final int N = array.length;
        parcel.writeInt(N);
        for (int i = 0; i < N; i++) {
            Parcelable item = array[i];
            if (item == null) {
                parcel.writeInt(0);
            } else {
                writeSizedParcelable(parcel, item, flags);
            }
        }
        writeSectionSize(parcel, pos);
    }

    public static void writeParcelable(Parcel parcel, int header, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        final int pos = beginSection(parcel, header);
        value.writeToParcel(parcel, flags);
        writeSectionSize(parcel, pos);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeBundle(Parcel parcel, int header, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        final int pos = beginSection(parcel, header);
        parcel.writeBundle(value);
        writeSectionSize(parcel, pos);
    }

    public static void writeDouble(Parcel parcel, int header, double value) {
        writeFieldHeader(parcel, header, 8);
        parcel.writeDouble(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeFloat(Parcel parcel, int header, float value) {
        writeFieldHeader(parcel, header, 4);
        parcel.writeFloat(value);
    }

    public static void writeList(Parcel parcel, int header, List value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        final int pos = beginSection(parcel, header);
        parcel.writeList(value);
        writeSectionSize(parcel, pos);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeFloatObject(Parcel parcel, int header, Float value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        // A non-null Float uses the plain 4-byte form, so readers tell null from a value by size 0
        // versus 4.
        writeFieldHeader(parcel, header, 4);
        parcel.writeFloat(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeLong(Parcel parcel, int header, long value) {
        writeFieldHeader(parcel, header, 8);
        parcel.writeLong(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeInt(Parcel parcel, int header, int value) {
        writeFieldHeader(parcel, header, 4);
        parcel.writeInt(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeByte(Parcel parcel, int header, byte value) {
        writeFieldHeader(parcel, header, 4);
        // The byte is widened to a full int to match the 4-byte size that readByte checks.
        parcel.writeInt(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeBoolean(Parcel parcel, int header, boolean value) {
        writeFieldHeader(parcel, header, 4);
        // Stored as 1 or 0 in a full int.
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeString(Parcel parcel, int header, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        final int pos = beginSection(parcel, header);
        parcel.writeString(value);
        writeSectionSize(parcel, pos);
    }

    public static int beginObjectHeader(Parcel parcel) {
        // Uses the id that readObjectHeader checks for; the returned position must be passed to
        // endSection after the last field.
        return beginSection(parcel, 20293);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void writeStrongBinder(Parcel parcel, int header, IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        final int pos = beginSection(parcel, header);
        parcel.writeStrongBinder(binder);
        writeSectionSize(parcel, pos);
    }

    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int header, List<T> value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, header, 0);
            }
            return;
        }
        final int pos = beginSection(parcel, header);
        final int N = value.size();
        parcel.writeInt(N);
        for (int i = 0; i < N; i++) {
            T item = value.get(i);
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // List elements are written with flags 0, unlike writeTypedArray, which forwards
                // its flags.
                writeSizedParcelable(parcel, item, 0);
            }
        }
        writeSectionSize(parcel, pos);
    }

    /**
     * Without this call the placeholder stays 0 and readObjectHeader would see an empty object.
     */
    public static void endSection(Parcel parcel, int pos) {
        writeSectionSize(parcel, pos);
    }

    /**
     * Writes a placeholder 1, the element's data, then overwrites the placeholder with the data's
     * byte length and returns to the end; an element writing 16 bytes ends up preceded by 16.
     */
    private static <T extends Parcelable> void writeSizedParcelable(Parcel parcel, T value, int flags) {
        final int pos = parcel.dataPosition();
        parcel.writeInt(1);
        final int pos2 = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        final int pos3 = parcel.dataPosition();
        parcel.setDataPosition(pos);
        parcel.writeInt(pos3 - pos2);
        parcel.setDataPosition(pos3);
    }
}
