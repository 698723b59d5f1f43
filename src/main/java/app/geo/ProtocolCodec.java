package app.geo;

import java.nio.charset.StandardCharsets;

/**
 * Little-endian byte helpers shared by the drone, GNSS and QR codecs: {@link BitReader} walks a
 * payload, {@link ByteWriter} reads and writes fixed-size values at an offset.
 */
public final class ProtocolCodec {

    private ProtocolCodec() {
    }

    /** {@code length} bytes from {@code offset} as text, cut at the first NUL. */
    public static String readString(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < data.length && data[end] != 0) end++;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    public static String toHexString(byte[] data) {
        return toHex(data, 0, data.length);
    }

    /** Bytes as space-separated upper-case hex pairs. */
    public static String toHex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length; i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** Fixed-size little-endian values at an offset of a byte array. */
    public static final class ByteWriter {

        private ByteWriter() {
        }

        public static void writeShort(byte[] data, int offset, short value) {
            data[offset] = (byte) value;
            data[offset + 1] = (byte) (value >> 8);
        }

        public static void putShort(byte[] data, int offset, short value) {
            writeShort(data, offset, value);
        }

        public static void writeInt(byte[] data, int offset, int value) {
            for (int i = 0; i < 4; i++) data[offset + i] = (byte) (value >> (8 * i));
        }

        public static void writeFloat(byte[] data, int offset, float value) {
            writeInt(data, offset, Float.floatToIntBits(value));
        }

        public static short readShort(byte[] data, int offset) {
            return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
        }

        public static short getShort(byte[] data, int offset) {
            return readShort(data, offset);
        }

        public static int readInt(byte[] data, int offset) {
            int value = 0;
            for (int i = 3; i >= 0; i--) value = value << 8 | (data[offset + i] & 0xFF);
            return value;
        }
    }

    /** Reads little-endian values in order from a window of a byte array. */
    public static final class BitReader {
        private byte[] data = new byte[0];
        private int start;
        private int position;
        private int end;

        public BitReader() {
        }

        public BitReader(byte[] data, int offset, int length) {
            readBytes(data, offset, length);
        }

        /** Points the reader at {@code length} bytes of {@code data} from {@code offset}. */
        public void readBytes(byte[] data, int offset, int length) {
            this.data = data;
            this.start = offset;
            this.position = offset;
            this.end = Math.min(data.length, offset + length);
        }

        /** The size of the window, read or not. */
        public int length() {
            return end - start;
        }

        public boolean canRead(int count) {
            return position + count <= end;
        }

        public void skip(int count) {
            position += count;
        }

        public void skipBytes(int count) {
            skip(count);
        }

        public byte readByte() {
            return data[position++];
        }

        public short readShort() {
            short value = ByteWriter.readShort(data, position);
            position += 2;
            return value;
        }

        public short readShortValue() {
            return readShort();
        }

        public int readInt() {
            int value = ByteWriter.readInt(data, position);
            position += 4;
            return value;
        }

        public int readIntValue() {
            return readInt();
        }

        public long readLong() {
            long low = readInt() & 0xFFFFFFFFL;
            return low | ((long) readInt()) << 32;
        }

        public float readFloat() {
            return Float.intBitsToFloat(readInt());
        }

        public byte[] readBytes(int count) {
            byte[] out = new byte[count];
            System.arraycopy(data, position, out, 0, count);
            position += count;
            return out;
        }

        public byte[] readRemaining() {
            return readBytes(Math.max(0, end - position));
        }

        /** {@code count} bytes as text. */
        public String readString(int count) {
            return new String(readBytes(count), StandardCharsets.UTF_8);
        }

        /** {@code count} bytes as text, cut at the first NUL. */
        public String readFixedString(int count) {
            String text = ProtocolCodec.readString(data, position, count);
            position += count;
            return text;
        }
    }
}
