/*
 * Reads a tagged-field layout from a Parcel, where each field starts with an int header whose low
 * 16 bits are a field id and whose high 16 bits are the payload size, or 0xffff meaning the size
 * follows as its own int. The methods fit a sequence: readObjectHeader yields the object's end
 * position, each field header is read with readInt and its id taken by getFieldId, a typed reader
 * or skipField consumes the payload, and checkEnd confirms the position landed on the end.
 * Fixed-width readers demand an exact size. Variable readers return null on size zero and then
 * jump to the recorded payload end, so leftover bytes are skipped.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelReader {
    /**
     * The size comes from readSize, so for an extended header this also consumes the size int; a
     * mismatch throws instead of reading misaligned data.
     */
    private static void assertFieldSize(Parcel parcel, int header, int expectedSize) {
        final int valueSize = readSize(parcel, header);
        if (valueSize != expectedSize) {
            throw new ParcelReadException(
                "Expected size " + expectedSize + " got " + valueSize + " (0x" + Integer.toHexString(valueSize) + ")",
                parcel
            );
        }
    }

    /**
     * Same check as assertFieldSize, but for a size the caller already read, so it can first treat
     * zero as null.
     */
    private static void assertExpectedSize(Parcel parcel, int header, int size, int expected) {
        if (size != expected) {
            throw new ParcelReadException(
                "Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")",
                parcel
            );
        }
    }

    /**
     * The byte occupies a full 4-byte int, and the cast keeps only the low 8 bits, so 0x1FF
     * becomes -1.
     */
    public static byte readByte(Parcel parcel, int header) {
        ParcelReader.assertFieldSize(parcel, header, 4);
        return (byte) parcel.readInt();
    }

    /**
     * Any nonzero int counts as true.
     */
    public static boolean readBoolean(Parcel parcel, int header) {
        ParcelReader.assertFieldSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static int readSizedInt(Parcel parcel, int header) {
        ParcelReader.assertFieldSize(parcel, header, 4);
        return parcel.readInt();
    }

    /**
     * Size 0 marks a field written as null; any other size must be exactly 4.
     */
    public static Float readFloatObject(Parcel parcel, int header) {
        final int valueSize = readSize(parcel, header);
        if (valueSize == 0) {
            return null;
        }

        ParcelReader.assertExpectedSize(parcel, header, valueSize, 4);
        return parcel.readFloat();
    }

    public static long readLong(Parcel parcel, int header) {
        ParcelReader.assertFieldSize(parcel, header, 8);
        return parcel.readLong();
    }


    /**
     * Moves past the payload without interpreting it, so a field with an unrecognised id can be
     * passed over.
     */
    public static void skipField(Parcel parcel, int header) {
        final int valueSize = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + valueSize);
    }

    public static Bundle readBundle(Parcel parcel, int header) {
        final int valueSize = readSize(parcel, header);
        // Recorded after readSize, which already consumed any extended size int, so this plus
        // valueSize is the field's end.
        final int valuePosition = parcel.dataPosition();
        if (valueSize == 0) {
            return null;
        }
        final Bundle result = parcel.readBundle();
        // Jumping to the recorded end keeps the stream on the next header even if the Bundle read
        // used fewer bytes than declared.
        parcel.setDataPosition(valuePosition + valueSize);
        return result;
    }

    public static double readDouble(Parcel parcel, int header) {
        ParcelReader.assertFieldSize(parcel, header, 8);
        return parcel.readDouble();
    }

    /**
     * Example: header 0x00080003 gives id 3.
     */
    public static int getFieldId(int header) {
        return header & 0xffff;
    }

    public static float readFloat(Parcel parcel, int header) {
        ParcelReader.assertFieldSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        final int valueSize = readSize(parcel, header);
        final int valuePosition = parcel.dataPosition();
        if (valueSize == 0) {
            return null;
        }
        final IBinder result = parcel.readStrongBinder();
        parcel.setDataPosition(valuePosition + valueSize);
        return result;
    }

    public static String readString(Parcel parcel, int header) {
        final int valueSize = readSize(parcel, header);
        final int valuePosition = parcel.dataPosition();
        if (valueSize == 0) {
            return null;
        }
        final String result = parcel.readString();
        parcel.setDataPosition(valuePosition + valueSize);
        return result;
    }

    /**
     * Throws whenever the position differs from end, whether it stopped short or went past.
     */
    public static void checkEnd(Parcel parcel, int end) {
        final int pos = parcel.dataPosition();
        if (pos != end) {
            throw new ParcelReadException(
                "Overread allowed size end=" + end,
                parcel
            );
        }
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        final int valueSize = readSize(parcel, header);
        final int valuePosition = parcel.dataPosition();
        if (valueSize == 0) {
            return null;
        }
        // The creator reads from the current position; the position is then forced to the recorded
        // end regardless of how much it consumed.
        final T result = creator.createFromParcel(parcel);
        parcel.setDataPosition(valuePosition + valueSize);
        return result;
    }

    /**
     * A bare int with no size check, used to fetch field and object headers.
     */
    public static int readInt(Parcel parcel) {
        return parcel.readInt();
    }

    public static void readList(Parcel parcel, int header, List list, ClassLoader loader) {
        final int valueSize = readSize(parcel, header);
        final int valuePosition = parcel.dataPosition();
        // Size 0 leaves the given list untouched rather than clearing it.
        if (valueSize == 0) {
            return;
        }
        parcel.readList(list, loader);
        parcel.setDataPosition(valuePosition + valueSize);
    }

    /**
     * Example: header 0x00080003 has high half 0x0008, so size 8; header 0xffff0003 has high half
     * 0xffff, so the next int holds the size and the payload starts 4 bytes later.
     */
    public static int readSize(Parcel parcel, int header) {
        // Standard size
        if ((header & 0xffff0000) != 0xffff0000) {
            // The & 0xffff undoes sign extension from >>, so a header like 0x80000003 yields
            // 0x8000, not a negative size.
            return (header >> 16) & 0xffff;
        }

        // Nonstandard size
        return parcel.readInt();
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        final int valueSize = readSize(parcel, header);
        final int valuePosition = parcel.dataPosition();
        if (valueSize == 0) {
            return null;
        }
        final T[] result = parcel.createTypedArray(creator);
        parcel.setDataPosition(valuePosition + valueSize);
        return result;
    }

    public static <T> ArrayList<T> readTypedArrayList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        final int valueSize = readSize(parcel, header);
        final int valuePosition = parcel.dataPosition();
        if (valueSize == 0) {
            return null;
        }
        final ArrayList<T> result = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(valuePosition + valueSize);
        return result;
    }

    public static int readObjectHeader(Parcel parcel) {
        final int header = readInt(parcel);
        final int size = readSize(parcel, header);
        final int start = parcel.dataPosition();

        // 20293 is the field id that marks an object header.
        if (getFieldId(header) != 20293) {
            throw new ParcelReadException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        } else {
            final int end = start + size;
            // end < start catches a negative size or int overflow of start + size; end past
            // dataSize means the object claims more bytes than the parcel holds.
            if (end < start || end > parcel.dataSize()) {
                throw new ParcelReadException("Size read is invalid start=" + start + " end=" + end, parcel);
            } else {
                return end;
            }
        }
    }

    public static class ParcelReadException extends RuntimeException {
        public ParcelReadException(String message, Parcel parcel) {
            // Appends the parcel's current position and total size to every message.
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
